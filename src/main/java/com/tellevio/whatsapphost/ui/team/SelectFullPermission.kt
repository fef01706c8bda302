/*
 * Passes the "full" permission code to the view model's onPermissionChange when invoked.
 */
package com.tellevio.whatsapphost.ui.team

internal class SelectFullPermission(
    private val viewModel: TeamViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onPermissionChange("full")
    }
}
