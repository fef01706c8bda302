/*
 * Closes the permission dropdown by clearing the shared expanded flag, the same flag that
 * ShowPermissionMenu sets to true.
 */
package com.tellevio.whatsapphost.ui.team

import androidx.compose.runtime.MutableState

internal class HidePermissionMenu(
    private val permissionMenuExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        permissionMenuExpanded.value = false
    }
}
