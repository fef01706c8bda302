/*
 * Adapts TeamViewModel.addMember into a plain no-argument callback for click handlers.
 */
package com.tellevio.whatsapphost.ui.team

internal class AddMemberAction(
    private val viewModel: TeamViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.addMember()
    }
}
