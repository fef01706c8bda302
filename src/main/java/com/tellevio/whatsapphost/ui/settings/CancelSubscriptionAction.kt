/*
 * A no-argument callback that first clears showCancelDialog, then calls
 * viewModel.cancelSubscription().
 */
package com.tellevio.whatsapphost.ui.settings

import androidx.compose.runtime.MutableState

internal class CancelSubscriptionAction(
    private val viewModel: SettingsViewModel,
    private val showCancelDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCancelDialog.value = false
        viewModel.cancelSubscription()
    }
}
