/*
 * Opens the permission dropdown by setting the shared expanded flag to true; HidePermissionMenu
 * sets it back to false.
 */
package com.tellevio.whatsapphost.ui.team

import androidx.compose.runtime.MutableState

internal class ShowPermissionMenu(
    private val permissionMenuExpanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        permissionMenuExpanded.value = true
    }
}
