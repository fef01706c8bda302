package com.tellevio.whatsapphost.ui.settings

internal class SetThemeReference1(private val receiver: SettingsViewModel) : Function1<String, Unit> {
    /**
     * Passes the theme string to SettingsViewModel.setTheme without any change.
     */
    override fun invoke(p0: String) {
        receiver.setTheme(p0)
    }
}
