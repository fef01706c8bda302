/*
 * Invoking it passes the given theme string, unchanged, to SettingsViewModel.setTheme.
 */
package com.tellevio.whatsapphost.ui.settings

internal class LightThemeSetter(private val receiver: SettingsViewModel) : (String) -> Unit {
    override fun invoke(theme: String) {
        receiver.setTheme(theme)
    }
}
