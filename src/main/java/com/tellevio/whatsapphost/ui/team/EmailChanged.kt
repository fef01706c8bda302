/*
 * Forwards each edited email string to the view model's onEmailChange handler.
 */
package com.tellevio.whatsapphost.ui.team

internal class EmailChanged(
    private val viewModel: TeamViewModel
) : (String) -> Unit {
    override fun invoke(email: String) {
        viewModel.onEmailChange(email)
    }
}
