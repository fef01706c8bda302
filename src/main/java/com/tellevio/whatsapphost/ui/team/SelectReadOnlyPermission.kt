/*
 * Passes the "read_only" permission code to the view model's onPermissionChange when invoked.
 */
package com.tellevio.whatsapphost.ui.team

internal class SelectReadOnlyPermission(
    private val viewModel: TeamViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.onPermissionChange("read_only")
    }
}
