/*
 * Holds, as one immutable value, what the settings screen shows: load status, account and usage
 * data, admin flag, theme choice, update check, the password-change form and account-cancellation
 * progress.
 */
package com.tellevio.whatsapphost.ui.settings

import com.tellevio.whatsapphost.data.model.AccountDto
import com.tellevio.whatsapphost.data.model.AppReleaseDto
import com.tellevio.whatsapphost.data.model.UsageDto

/**
 * The defaults describe a first frame that is loading, with no data, theme "system" and empty
 * password fields. Because every field is a val, a changed state is a new instance made with copy.
 */
data class SettingsUiState(
    val isLoading: Boolean = true,
    val error: String? = null,
    val account: AccountDto? = null,
    val usage: UsageDto? = null,
    val isAdmin: Boolean = false,
    // Theme
    val themePreference: String = "system",
    val themeMessage: String? = null,
    // App update
    val availableUpdate: AppReleaseDto? = null,
    val isCheckingUpdate: Boolean = false,
    val updateMessage: String? = null,
    // Change password
    val currentPassword: String = "",
    val newPassword: String = "",
    val isChangingPassword: Boolean = false,
    val passwordMessage: String? = null,
    val passwordSuccess: Boolean = false,
    // Danger zone
    val isCancelling: Boolean = false,
    val cancelResultMessage: String? = null
)
