/*
 * Callable object that sets the shared cancel-dialog flag to true when invoked.
 */
package com.tellevio.whatsapphost.ui.settings

import androidx.compose.runtime.MutableState

internal class ShowCancelDialogAction(private val showCancelDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showCancelDialog.value = true
    }
}
