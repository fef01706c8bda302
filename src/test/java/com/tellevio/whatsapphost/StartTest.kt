/*
 * Checks both ways the app can start. Signed out, it lands on the login screen and has created the
 * app-updates notification channel. Signed in, it opens on conversations already drawn in the
 * stored theme.
 */
package com.tellevio.whatsapphost

import android.app.NotificationManager
import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.core.view.WindowCompat
import androidx.test.core.app.ApplicationProvider
import com.tellevio.whatsapphost.push.NotificationHelper
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * No user is named here, so the app is expected to start signed out.
     */
    @get:Rule(order = 0) val backend = Backend()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun signedOutStartShowsLoginAndMakesTheUpdatesChannel() {
        compose.waitForText("تسجيل الدخول")
        val notifications = ApplicationProvider.getApplicationContext<Context>()
            .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertNotNull(notifications.getNotificationChannel(NotificationHelper.APP_UPDATES_CHANNEL_ID))
    }
}

@RunWith(RobolectricTestRunner::class)
class SignedInStartTest {
    // The agent's stored theme is "dark".
    @get:Rule(order = 0) val backend = Backend("agent")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun signedInStartOpensConversationsInTheStoredTheme() {
        val window = compose.activity.window
        // This is checked before waiting for any text, so the dark theme must be in place as soon
        // as the activity is launched.
        assertFalse(WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars)
        compose.waitForText("المحادثات")
        compose.waitForText("Yousef Hamad")
    }
}
