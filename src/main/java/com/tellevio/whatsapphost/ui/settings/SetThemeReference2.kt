package com.tellevio.whatsapphost.ui.settings

internal class SetThemeReference2(private val receiver: SettingsViewModel) : Function1<String, Unit> {
    /**
     * Forwards its single string argument to receiver.setTheme, returning Unit.
     */
    override fun invoke(p0: String) {
        receiver.setTheme(p0)
    }
}
