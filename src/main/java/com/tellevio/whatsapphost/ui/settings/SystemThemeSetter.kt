/*
 * Wraps SettingsViewModel.setTheme as a function value; the theme argument passes through
 * unchanged.
 */
package com.tellevio.whatsapphost.ui.settings

internal class SystemThemeSetter(private val receiver: SettingsViewModel) : (String) -> Unit {
    override fun invoke(theme: String) {
        receiver.setTheme(theme)
    }
}
