/*
 * Exercises the settings screen of a signed-in admin end to end: account and usage figures, the
 * theme choice and its server save, the update check, the password change and the subscription
 * cancel. Each result is checked on screen and, where it matters, read back through
 * ServiceLocator's API and repositories.
 */
package com.tellevio.whatsapphost

import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.core.view.WindowCompat
import androidx.test.core.app.ApplicationProvider
import com.tellevio.whatsapphost.data.repository.AuthResult
import com.tellevio.whatsapphost.di.ServiceLocator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The 2000dp-tall screen gives room for the whole settings screen, so the lower controls are laid
 * out for the taps below.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class SettingsTest {
    @get:Rule(order = 0) val backend = Backend("admin")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    private val ctx = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun showsAccountAndUsageSavesDarkThemeAndGoesBack() {
        compose.openSettings()
        compose.waitForText("المستخدمين: 3 / 5")
        assertTrue(compose.hasText("GREEN") && compose.hasText("0.00 / 2"))
        // Choosing dark must switch the status bar to dark appearance and also reach the server,
        // which is read back through me().
        compose.tap("داكن")
        val w = compose.activity.window
        compose.waitFor { !WindowCompat.getInsetsController(w, w.decorView).isAppearanceLightStatusBars }
        compose.waitFor { runBlocking { ServiceLocator.apiService(ctx).me().body()?.user?.themePreference } == "dark" }
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitFor { !compose.hasText("Gulf Bakery Co.") && compose.hasText("Ahmed Al-Sabah") }
    }

    @Test
    fun reselectingTheThemeSendsNothingAndAFailedSaveIsReported() {
        compose.openSettings()
        // With the backend stopped, any theme save fails and shows the saved-on-the-phone-only
        // notice.
        backend.stub.stop()
        // Tapping the per-system option reselects the current theme. One second without the notice
        // shows that no save was attempted.
        compose.tap("حسب النظام")
        val end = System.currentTimeMillis() + 1000
        compose.waitFor { System.currentTimeMillis() > end }
        assertFalse(compose.hasText("اتحفظ"))
        compose.tap("فاتح")
        compose.waitForText("اتحفظ على الموبايل بس")
    }

    @Test
    fun updateCheckSaysLatestThenOpensTheNewReleaseDownload() {
        compose.openSettings()
        compose.tap("التحقق من التحديثات")
        compose.waitForText("عندك آخر إصدار")
        // The release URL is read from this system property at each check. Swapping "none" for
        // "release" makes the next check find version 2.4.0.
        val url = System.getProperty("whatsapphost.release.url")!!.replace("none", "release")
        System.setProperty("whatsapphost.release.url", url)
        compose.tap("التحقق من التحديثات")
        compose.waitForText("إصدار جديد متاح: 2.4.0")
        assertFalse(compose.hasText("عندك آخر"))
        compose.tap("تحميل التحديث")
        // Download starts an ACTION_VIEW intent for the release's /download address.
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("$url/download", intent.dataString)
    }

    @Test
    fun changePasswordChecksLengthLocallyThenShowsTheServerAnswer() {
        compose.openSettings()
        compose.type("الباسورد الحالي", "Wrong1234")
        // "Short12" has 7 characters, so the screen refuses it before any request is sent.
        compose.type("الباسورد الجديد", "Short12")
        compose.tap("تغيير الباسورد")
        compose.waitForText("الباسورد الجديد لازم يكون 8 أحرف على الأقل")
        compose.type("الباسورد الجديد", "NewPass1")
        compose.tap("تغيير الباسورد")
        // Once the length passes, a wrong current password brings back the server's own error
        // text.
        compose.waitForText("Current password is incorrect")
        compose.type("الباسورد الحالي", "Admin12345")
        compose.tap("تغيير الباسورد")
        compose.waitForText("اتغيّر الباسورد بنجاح")
        // Logging in with the new password through the auth repository proves the server stored
        // it.
        val login = compose.bg { ServiceLocator.authRepository(ctx).login("admin@example.com", "NewPass1") }
        assertTrue(login is AuthResult.Success)
    }

    @Test
    fun cancelSubscriptionOnlyAfterConfirming() {
        compose.openSettings()
        compose.tap("إلغاء الاشتراك نهائيًا")
        // Backing out of the confirmation must send nothing; the single audit entry checked below
        // proves it.
        compose.tap("رجوع")
        compose.waitFor { !compose.hasText("تأكيد الإلغاء") }
        compose.tap("إلغاء الاشتراك نهائيًا")
        compose.tap("تأكيد الإلغاء")
        compose.waitForText("تم إلغاء التجديد التلقائي - اشتراكك هيفضل شغّال لحد 2027-06-30")
        val log = runBlocking { ServiceLocator.adminRepository(ctx).getAuditLog() }.getOrThrow()
        assertEquals(1, log.count { it.actionType == "subscription_cancelled" })
    }
}
