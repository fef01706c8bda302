/*
 * A no-argument callback that only sets showCancelDialog to false, leaving the view model
 * untouched.
 */
package com.tellevio.whatsapphost.ui.settings

import androidx.compose.runtime.MutableState

internal class DismissCancelDialogAction(
    private val showCancelDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCancelDialog.value = false
    }
}
