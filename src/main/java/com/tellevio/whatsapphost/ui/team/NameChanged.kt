/*
 * Forwards each edited name string to the view model's onNameChange handler.
 */
package com.tellevio.whatsapphost.ui.team

internal class NameChanged(
    private val viewModel: TeamViewModel
) : (String) -> Unit {
    override fun invoke(name: String) {
        viewModel.onNameChange(name)
    }
}
