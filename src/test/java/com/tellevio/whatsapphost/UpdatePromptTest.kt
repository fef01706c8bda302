/*
 * Checks the update prompt shown at start when the backend offers a release. Downloading queues
 * the APK with DownloadManager and hides the prompt. Choosing later hides the prompt without
 * queueing anything.
 */
package com.tellevio.whatsapphost

import android.app.DownloadManager
import android.content.Context
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class UpdatePromptTest {
    @get:Rule(order = 0) val backend = Backend(withRelease = true)
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * This is a getter, resolved after the activity exists; the shadow records each queued
     * download request.
     */
    private val downloads get() = shadowOf(compose.activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)

    @Test
    fun downloadQueuesTheReleaseApkWithDownloadManager() {
        // The prompt for 2.4.0 is expected with no user action, straight after launch.
        compose.waitForText("2.4.0")
        compose.onNodeWithText("تحميل التحديث").performClick()
        compose.waitFor { !compose.hasText("2.4.0") }
        assertEquals(1, downloads.requestCount)
        assertEquals(
            System.getProperty("whatsapphost.release.url") + "/download",
            shadowOf(downloads.getRequest(0)).uri.toString(),
        )
        assertEquals("Downloading update in background…", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun laterHidesThePromptWithoutDownloading() {
        compose.waitForText("2.4.0")
        compose.onNodeWithText("لاحقًا").performClick()
        compose.waitFor { !compose.hasText("2.4.0") }
        assertEquals(0, downloads.requestCount)
    }
}
