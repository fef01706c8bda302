/*
 * Supplies the two items of the permission dropdown; each item first closes the menu through the
 * shared expanded flag and then reports its permission code to the caller.
 */
package com.tellevio.whatsapphost.ui.team

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun ColumnScope.PermissionMenuContent(
    onChangePermission: (String) -> Unit,
    permissionMenuExpanded: MutableState<Boolean>
) {
    // Sends "full", the same code that SelectFullPermission passes to the view model.
    DropdownMenuItem(
        onClick = {
            permissionMenuExpanded.value = false
            onChangePermission("full")
        },
        text = { Text("كامل الصلاحيات") }
    )
    // Sends "read_only", the only value that PermissionLabel shows as read-only.
    DropdownMenuItem(
        onClick = {
            permissionMenuExpanded.value = false
            onChangePermission("read_only")
        },
        text = { Text("قراءة فقط") }
    )
}
