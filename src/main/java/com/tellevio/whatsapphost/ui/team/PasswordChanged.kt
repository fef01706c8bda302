/*
 * Forwards each edited password string directly to the view model's onPasswordChange handler.
 */
package com.tellevio.whatsapphost.ui.team

internal class PasswordChanged(
    private val viewModel: TeamViewModel
) : (String) -> Unit {
    override fun invoke(password: String) {
        viewModel.onPasswordChange(password)
    }
}
