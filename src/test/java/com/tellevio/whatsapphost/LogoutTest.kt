/*
 * Checks that signing out drops the stored session but keeps the chosen theme, and that the
 * cleared session still holds on a fresh launch. TokenStoreTest pins the same clearing rule, plus
 * who may send, directly on the DataStore-backed store.
 */
package com.tellevio.whatsapphost

import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.core.view.WindowCompat
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.tellevio.whatsapphost.data.TokenStore
import com.tellevio.whatsapphost.data.dataStore
import com.tellevio.whatsapphost.di.ServiceLocator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogoutTest {
    /**
     * There is no sign-in step because the test expects to open straight on the agent's
     * conversations, relying on the session this rule sets up.
     */
    @get:Rule(order = 0) val backend = Backend("agent")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun logoutClearsSessionKeepsThemeAndRestartsOnLogin() {
        compose.waitForText("Mariam")
        compose.onNodeWithContentDescription("تسجيل الخروج").performClick()
        compose.waitForText("تسجيل الدخول")
        val store = ServiceLocator.tokenStore(compose.activity)
        // The token is gone, but the agent's "dark" theme survives sign-out.
        runBlocking { assertNull(store.currentToken()); assertEquals("dark", store.currentTheme()) }
        compose.activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(compose.activity.isFinishing)
        // The rule's activity is closed before a second one is launched from scratch.
        compose.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use { s ->
            compose.waitForText("تسجيل الدخول")
            // The status bar is not in light appearance, so the kept dark theme is applied on the
            // login screen of a cold start.
            s.onActivity { assertFalse(WindowCompat.getInsetsController(it.window, it.window.decorView).isAppearanceLightStatusBars) }
        }
    }
}

@RunWith(RobolectricTestRunner::class)
class TokenStoreTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val store = TokenStore(context)

    /**
     * Wipes the DataStore first so each call starts empty, saves a session with theme "dark", and
     * returns the store for chaining.
     */
    private fun saved(role: String?, permission: String?) = runBlocking {
        context.dataStore.edit { it.clear() }
        store.save("t", role, permission, "n", null, "dark")
        store
    }

    @Test
    fun clearDropsSessionAndSelectedNumberButKeepsTheme() = runBlocking {
        saved("admin", "full").setSelectedNumberId(102)
        store.clear()
        assertEquals(listOf(null, false, null, "dark"),
            listOf(store.currentToken(), store.isAdmin(), store.selectedNumberId(), store.currentTheme()))
    }

    @Test
    fun canSendForAdminsAndFullOrUnsetPermissionOnly() = runBlocking {
        // Admins may send whatever their permission. Members may send with "full" or with no
        // permission set, but not with "read_only".
        assertTrue(saved("admin", "read_only").canSend())
        assertTrue(saved("member", "full").canSend())
        assertTrue(saved("member", null).canSend())
        assertFalse(saved("member", "read_only").canSend())
    }
}
