/*
 * A (String) -> Unit that hands its argument unchanged to SettingsViewModel.setTheme.
 */
package com.tellevio.whatsapphost.ui.settings

internal class DarkThemeSetter(private val receiver: SettingsViewModel) : (String) -> Unit {
    override fun invoke(theme: String) {
        receiver.setTheme(theme)
    }
}
