package com.tellevio.whatsapphost.ui.settings

internal class SetThemeReference3(private val receiver: SettingsViewModel) : Function1<String, Unit> {
    /**
     * Calls setTheme on the held view model with the given string.
     */
    override fun invoke(p0: String) {
        receiver.setTheme(p0)
    }
}
