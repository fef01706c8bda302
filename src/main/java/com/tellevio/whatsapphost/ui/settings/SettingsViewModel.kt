/*
 * Holds the settings screen's state in one StateFlow and changes it only by copying the current
 * value with some fields replaced. On creation it collects the stored theme, refreshes the
 * profile, checks for an app update and loads account and usage data, each in its own coroutine on
 * viewModelScope. User actions (theme choice, password edits and change, subscription cancel)
 * first set a busy flag or clear a message, then launch a repository call and write its outcome
 * back. Each write reads _state.value afresh, so a result keeps fields that other coroutines set
 * before it.
 */
package com.tellevio.whatsapphost.ui.settings

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.tellevio.whatsapphost.data.TokenStore
import com.tellevio.whatsapphost.data.repository.AdminRepository
import com.tellevio.whatsapphost.data.repository.AppUpdateRepository
import com.tellevio.whatsapphost.data.repository.AuthRepository
import com.tellevio.whatsapphost.di.ServiceLocator
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class SettingsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * The admin, token and auth repositories are built from the application; the update repository
     * takes no argument.
     */
    private val adminRepository = ServiceLocator.adminRepository(application)
    private val tokenStore = ServiceLocator.tokenStore(application)
    private val authRepository = ServiceLocator.authRepository(application)
    private val appUpdateRepository = ServiceLocator.appUpdateRepository()

    private val _state = MutableStateFlow(SettingsUiState())
    /**
     * Exposed read-only, so only this class writes the state.
     */
    val state: StateFlow<SettingsUiState> = _state

    init {
        viewModelScope.launch {
            // collect keeps running for as long as themeFlow emits, which is why it has its own
            // launch; in a shared coroutine it would block every later step.
            tokenStore.themeFlow.collect { theme ->
                _state.value = _state.value.copy(themePreference = theme)
            }
        }
        viewModelScope.launch {
            // The result is not read here.
            authRepository.refreshProfile()
        }
        // The startup check fills availableUpdate silently, leaving isCheckingUpdate and
        // updateMessage untouched.
        viewModelScope.launch {
            // Read the state only after the check returns, so a load finished meanwhile is kept.
            val release = appUpdateRepository.checkForUpdate()
            _state.value = _state.value.copy(availableUpdate = release)
        }
        // Starts after the three coroutines above are launched, so the loads run alongside them.
        load()
    }

    fun checkForUpdate() {
        // Skips a second check while one is running, so two results can't race to overwrite
        // availableUpdate.
        if (_state.value.isCheckingUpdate) return
        viewModelScope.launch {
            // Clears any earlier message so it does not linger during the new check.
            _state.value = _state.value.copy(isCheckingUpdate = true, updateMessage = null)
            val release = appUpdateRepository.checkForUpdate()
            // updateMessage is set only when no release comes back; when one is found,
            // availableUpdate carries it and the message stays null.
            _state.value = _state.value.copy(
                availableUpdate = release,
                isCheckingUpdate = false,
                updateMessage = if (release == null) "عندك آخر إصدار" else null,
            )
        }
    }
    fun load() {
        viewModelScope.launch {
            // Clears the previous error so a successful reload leaves none shown.
            _state.value = _state.value.copy(isLoading = true, error = null)
            val isAdmin = tokenStore.isAdmin()
            _state.value = _state.value.copy(isAdmin = isAdmin)

            // The two calls run one after the other, and usage is fetched even when the account
            // call fails.
            val accountResult = adminRepository.getAccount()
            val usageResult = adminRepository.getUsage()

            accountResult.exceptionOrNull()?.let {
                _state.value = _state.value.copy(error = it.message)
            }
            // The first error wins: if both calls fail, the account's message is kept.
            usageResult.exceptionOrNull()?.let {
                _state.value = _state.value.copy(
                    error = _state.value.error ?: it.message
                )
            }

            // A failed call sets its field to null, replacing any value from an earlier load.
            _state.value = _state.value.copy(
                isLoading = false,
                account = accountResult.getOrNull(),
                usage = usageResult.getOrNull(),
            )
        }
    }

    fun setTheme(theme: String) {
        // Choosing the current theme again makes no call.
        if (theme == _state.value.themePreference) return
        _state.value = _state.value.copy(themeMessage = null)
        viewModelScope.launch {
            // themePreference is never written here; it changes only when themeFlow emits. A
            // failure only sets a message that includes the exception text.
            authRepository.updateTheme(theme).onFailure {
                _state.value = _state.value.copy(
                    themeMessage = "اتحفظ على الموبايل بس - ${it.message}",
                )
            }
        }
    }

    /**
     * Editing either field clears passwordMessage.
     */
    fun onCurrentPasswordChange(value: String) { _state.value = _state.value.copy(currentPassword = value, passwordMessage = null) }
    fun onNewPasswordChange(value: String) { _state.value = _state.value.copy(newPassword = value, passwordMessage = null) }

    fun changePassword() {
        val current = _state.value.currentPassword
        val new = _state.value.newPassword

        // Only the new password's length is checked before the request; for example, a 7-character
        // value is rejected with no call and isChangingPassword stays false.
        if (new.length < 8) {
            _state.value = _state.value.copy(
                passwordMessage = "الباسورد الجديد لازم يكون 8 أحرف على الأقل",
                passwordSuccess = false,
            )
            return
        }

        _state.value = _state.value.copy(isChangingPassword = true, passwordMessage = null)

        viewModelScope.launch {
            adminRepository.changePassword(current, new)
                .onSuccess {
                    // On success both fields are emptied and passwordSuccess is set.
                    _state.value = _state.value.copy(
                        isChangingPassword = false,
                        currentPassword = "",
                        newPassword = "",
                        passwordMessage = "اتغيّر الباسورد بنجاح",
                        passwordSuccess = true,
                    )
                }
                .onFailure {
                    _state.value = _state.value.copy(
                        isChangingPassword = false,
                        passwordMessage = it.message,
                        passwordSuccess = false,
                    )
                }
        }
    }

    fun cancelSubscription() {
        _state.value = _state.value.copy(
            isCancelling = true,
            cancelResultMessage = null,
        )
        viewModelScope.launch {
            // take(10) keeps the first ten characters of cancelledUntil, so "abcdefghijkl" shows
            // as "abcdefghij"; a shorter string is kept whole.
            adminRepository.cancelSubscription()
                .onSuccess { cancelledUntil ->
                    _state.value = _state.value.copy(
                        isCancelling = false,
                        cancelResultMessage = if (cancelledUntil != null)
                            "تم إلغاء التجديد التلقائي - اشتراكك هيفضل شغّال لحد ${cancelledUntil.take(10)}"
                        else
                            "تم إلغاء التجديد التلقائي",
                    )
                }
                .onFailure {
                    _state.value = _state.value.copy(
                        isCancelling = false,
                        cancelResultMessage = it.message,
                    )
                }
        }
    }
}
