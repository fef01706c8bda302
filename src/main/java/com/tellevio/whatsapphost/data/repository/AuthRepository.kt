package com.tellevio.whatsapphost.data.repository

import com.tellevio.whatsapphost.data.TokenStore
import com.tellevio.whatsapphost.data.model.LoginRequest
import com.tellevio.whatsapphost.data.model.ThemeRequest
import com.tellevio.whatsapphost.data.remote.ApiCallHelper
import com.tellevio.whatsapphost.data.remote.ApiService

class AuthRepository(
    val api: ApiService,
    private val tokenStore: TokenStore
) {

    /** Logs in the account and stores the token and profile on success. */
    suspend fun login(email: String, password: String): AuthResult {
        val result = ApiCallHelper.safeCall("الإيميل أو الباسورد غلط") {
            api.login(LoginRequest(email.trim(), password))
        }
        result.exceptionOrNull()?.let { err ->
            return AuthResult.Failure(err.message ?: "الإيميل أو الباسورد غلط")
        }
        val body = result.getOrThrow()
        // A call that completes can still be a rejected login, when success is false or the token
        // is blank.
        if (!body.success || body.token.isNullOrBlank()) {
            return AuthResult.Failure(body.error ?: "الإيميل أو الباسورد غلط")
        }
        // The token is non-blank here, but each profile field may be null and is stored as given.
        tokenStore.save(
            body.token,
            body.user?.role,
            body.user?.permission,
            body.user?.userName,
            body.user?.setupStatus,
            TokenStore.themeFromServer(body.user?.themePreference)
        )
        return AuthResult.Success(body.user?.userName)
    }

    /**
     * Refreshes profile / role / permission / theme from the backend using the stored token.
     * Returns false if the request fails or no user is returned.
     */
    suspend fun refreshProfile(): Boolean {
        // The empty message is never shown, because any failure just returns false.
        val result = ApiCallHelper.safeCall("") { api.me() }
        val body = result.getOrNull() ?: return false
        if (!body.success) return false
        val u = body.user ?: return false
        tokenStore.updateProfile(u.role, u.permission, u.setupStatus, TokenStore.themeFromServer(u.themePreference))
        return true
    }

    /** Saves the chosen theme locally, then on the account. */
    suspend fun updateTheme(theme: String): Result<Unit> {
        // The theme is stored locally first, so it stays changed even if saving it on the account
        // fails.
        tokenStore.setTheme(theme)
        return ApiCallHelper.safeCall("تعذر حفظ الثيم على الحساب") { api.updateTheme(ThemeRequest(theme)) }
            .map { Unit }
    }

    suspend fun logout() {
        tokenStore.clear()
    }

    /**
     * Only checks that a non-blank token is stored.
     */
    suspend fun isLoggedIn(): Boolean = !tokenStore.currentToken().isNullOrBlank()
}
