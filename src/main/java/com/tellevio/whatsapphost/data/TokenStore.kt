package com.tellevio.whatsapphost.data

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class TokenStore(private val context: Context) {

    private object Keys {
        val TOKEN = stringPreferencesKey("jwt_token")
        val ROLE = stringPreferencesKey("role")
        val PERMISSION = stringPreferencesKey("permission")
        val USER_NAME = stringPreferencesKey("user_name")
        val SETUP_STATUS = stringPreferencesKey("setup_status")
        val THEME = stringPreferencesKey("theme")
        val SELECTED_NUMBER = stringPreferencesKey("selected_number_id")
    }

    /** Server theme values: "light" | "dark" | "system" | null. */
    companion object {
        const val THEME_SYSTEM = "system"
        const val THEME_LIGHT = "light"
        const val THEME_DARK = "dark"

        /** Map a server theme value to a local one. Unknown values and null fall back to [THEME_SYSTEM]. */
        fun themeFromServer(value: String?): String = when (value) {
            // Only the two explicit values pass through; every other input maps to system.
            THEME_LIGHT, THEME_DARK -> value
            else -> THEME_SYSTEM   // includes null, "system", and anything else
        }

        const val SETUP_COMPLETE = "complete"
        const val SETUP_PENDING = "pending_meta_setup"
    }

    val tokenFlow: Flow<String?> = context.dataStore.data.map { it[Keys.TOKEN] }

    /** Current sign-in token (null when signed out). */
    suspend fun currentToken(): String? = tokenFlow.first()
    val userNameFlow: Flow<String?> = context.dataStore.data.map { it[Keys.USER_NAME] }
    private val roleFlow: Flow<String?> = context.dataStore.data.map { it[Keys.ROLE] }
    private val permissionFlow: Flow<String?> = context.dataStore.data.map { it[Keys.PERMISSION] }
    val setupStatusFlow: Flow<String?> = context.dataStore.data.map { it[Keys.SETUP_STATUS] }

    /** Theme preference as stored locally. Defaults to system when unset. */
    val themeFlow: Flow<String> = context.dataStore.data.map { it[Keys.THEME] ?: THEME_SYSTEM }

    suspend fun save(token: String, role: String?, permission: String?, userName: String?, setupStatus: String?, theme: String) {
        context.dataStore.edit {
            it[Keys.TOKEN] = token
            // A null role, permission or user name keeps the value already stored rather than
            // removing it.
            role?.let { r -> it[Keys.ROLE] = r }
            permission?.let { p -> it[Keys.PERMISSION] = p }
            userName?.let { u -> it[Keys.USER_NAME] = u }
            // A null setup status is stored as complete, so isSetupPending() reports false unless
            // the server sends the pending value.
            it[Keys.SETUP_STATUS] = setupStatus ?: SETUP_COMPLETE
            it[Keys.THEME] = theme
        }
    }

    /**
     * Persist role/permission/setup/theme from a fresh profile fetch.
     * Null role or permission leaves the stored value unchanged.
     */
    suspend fun updateProfile(role: String?, permission: String?, setupStatus: String?, theme: String) {
        context.dataStore.edit {
            role?.let { r -> it[Keys.ROLE] = r }
            permission?.let { p -> it[Keys.PERMISSION] = p }
            it[Keys.SETUP_STATUS] = setupStatus ?: SETUP_COMPLETE
            it[Keys.THEME] = theme
        }
    }

    /** Store the theme preference locally (values: "system" | "light" | "dark"). */
    suspend fun setTheme(theme: String) {
        context.dataStore.edit { it[Keys.THEME] = theme }
    }

    /** The locally stored theme. */
    suspend fun currentTheme(): String = themeFlow.first()

    /**
     * Clear the session on logout. Preserves the locally-stored theme.
     */
    suspend fun clear() {
        context.dataStore.edit {
            // Read the theme before clear() wipes every key, including the token, role,
            // permission, setup status and selected number id.
            val theme = it[Keys.THEME]
            it.clear()
            // Rewrite only when a theme was stored, so an unset theme stays unset and themeFlow
            // keeps falling back to system.
            if (theme != null) it[Keys.THEME] = theme
        }
    }

    /** Currently selected phone number id (null when unset or not a number). */
    suspend fun selectedNumberId(): Long? =
        context.dataStore.data.map { it[Keys.SELECTED_NUMBER] }.first()?.toLongOrNull()

    suspend fun setSelectedNumberId(id: Long?) {
        context.dataStore.edit {
            // The id is kept as a string; null removes the key so selectedNumberId() returns null.
            if (id == null) it.remove(Keys.SELECTED_NUMBER) else it[Keys.SELECTED_NUMBER] = id.toString()
        }
    }

    /** True when the stored setup status is pending. */
    suspend fun isSetupPending(): Boolean = setupStatusFlow.first() == SETUP_PENDING

    /** Sending is allowed for role admin, or when permission is "full" or unset. */
    suspend fun canSend(): Boolean {
        // Admins may send whatever the stored permission says.
        if (roleFlow.first() == "admin") return true
        // An unset permission counts as full, so only a stored value other than "full" blocks
        // sending.
        return when (permissionFlow.first()) {
            "full", null -> true
            else -> false
        }
    }

    suspend fun isAdmin(): Boolean = roleFlow.first() == "admin"
}
