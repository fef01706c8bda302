/*
 * Tests the conversations list screen and its view model under Robolectric against the stub
 * backend. ConversationsTest signs in as admin and checks the rows, the unread filter, the number
 * picker surviving a restart, search, a manual unread mark surviving a poll, and navigation.
 * PendingSetupTest checks that a pending account sees only the setup panel. ConversationsRulesTest
 * works below the UI: it swaps the view model's repository for one whose API can hold back a
 * search reply, and it checks that ApiCallHelper.safeCall lets cancellation through.
 */
package com.tellevio.whatsapphost

import android.os.Looper
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText as label
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import android.app.Application
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.tellevio.whatsapphost.data.remote.ApiCallHelper
import com.tellevio.whatsapphost.data.remote.ApiService
import com.tellevio.whatsapphost.data.repository.ConversationsRepository
import com.tellevio.whatsapphost.di.ServiceLocator
import com.tellevio.whatsapphost.ui.conversations.ConversationsViewModel
import com.tellevio.whatsapphost.ui.common.ltr
import java.lang.reflect.Proxy
import java.time.Duration
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.resume
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class ConversationsTest {
    @get:Rule(order = 0) val backend = Backend("admin")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Counts nodes whose whole text equals t, so "1" matches an unread badge but not longer text
     * that contains a 1.
     */
    private fun count(t: String) = compose.onAllNodesWithText(t, useUnmergedTree = true).fetchSemanticsNodes().size
    /**
     * Waits until the app's shared OkHttp client has no calls running, so the next step does not
     * race a request in flight.
     */
    private fun settle() = compose.waitFor { ServiceLocator.okHttpClient(compose.activity).dispatcher.runningCallsCount() == 0 }

    /**
     * Runs after both rules, so each test starts with the seeded list loaded.
     */
    @Before
    fun loaded() = compose.waitForText("Mariam Khalid")

    @Test
    fun rowsShowTitlePreviewBadgeAndUnreadFilterNarrows() {
        listOf("فاطمة العلي", "12 pieces please", "ملف", "via 2222").forEach { assertTrue(it, compose.hasText(it)) }
        // In the seeded list, exactly one badge reads 2 and exactly one reads 1.
        assertEquals(listOf(1, 1), listOf(count("2"), count("1")))
        compose.onNodeWithText("غير المقروءة").performClick()
        compose.waitFor { !compose.hasText("Mariam") }
        // The unread filter must keep the two rows with badges and hide the others.
        assertTrue(compose.hasText("Yousef") && compose.hasText("Ahmed") && !compose.hasText("فاطمة"))
    }

    @Test
    fun numberPickerNarrowsListAndIsKeptAfterRestart() {
        // The picker shows the number passed through ltr, so the lookup must use the same string.
        val number = ltr("+965 5000 2222")
        compose.onNodeWithText("All Accounts").performClick()
        compose.onNodeWithText(number).performClick()
        compose.waitFor { !compose.hasText("Ahmed") }
        assertTrue(compose.hasText("Yousef") && !compose.hasText("via "))
        // In-flight requests finish before the activity closes. The relaunched activity must then
        // show the same number selected and keep Ahmed filtered out.
        settle()
        compose.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.waitForText("Yousef")
            assertTrue(compose.hasText(number) && !compose.hasText("Ahmed"))
        }
    }

    @Test
    fun searchFindsByMessageWordAndClearingBringsAllBack() {
        val field = compose.onNode(hasSetTextAction() and label("بحث"))
        // Matching is by a word in a message, since no row title contains croissant.
        field.performTextInput("croissant")
        compose.waitFor { !compose.hasText("Ahmed") }
        assertTrue(compose.hasText("Mariam"))
        field.performTextClearance()
        compose.waitForText("Ahmed")
    }

    @Test
    fun markedUnreadRowKeepsBadgeAfterNextPoll() {
        // Index 2 opens the options menu of the third row.
        compose.onAllNodesWithContentDescription("خيارات")[2].performClick()
        compose.onNodeWithText("تعليم كغير مقروءة").performClick()
        compose.waitFor { count("1") == 2 }
        settle()
        // Eleven seconds of main-looper time lets the timed poll run. The second settle waits for
        // its request, and the badge count must still be 2 afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        settle()
        compose.waitFor { count("1") == 2 }
    }

    @Test
    fun settingsActionAndRowTapOpenTheirScreens() {
        compose.onNodeWithContentDescription("الإعدادات").performClick()
        compose.waitForText("المظهر")
        // Back returns to the list, so the row tap that follows starts from there.
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.onNodeWithText("Ahmed Al-Sabah").performClick()
        // The conversation screen shows the contact's digits, which proves the row tap navigated.
        compose.waitForText("96560001001")
    }
}

@RunWith(RobolectricTestRunner::class)
class PendingSetupTest {
    @get:Rule(order = 0) val backend = Backend("pending")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun pendingUserSeesSetupPanelAndRecheckKeepsIt() {
        compose.waitForText("إعادة التحقق")
        compose.onNodeWithText("إعادة التحقق").performClick()
        // After the recheck request ends, the panel must still be there, and neither the search
        // field nor the error text may show.
        compose.waitFor { ServiceLocator.okHttpClient(compose.activity).dispatcher.runningCallsCount() == 0 }
        compose.waitForText("إعادة التحقق")
        assertFalse(compose.hasText("بحث") || compose.hasText("تعذر"))
    }
}

@RunWith(RobolectricTestRunner::class)
class ConversationsRulesTest {
    @get:Rule val backend = Backend("admin")

    @Test
    fun searchReplyLandingAfterTheQueryChangedLeavesTheList() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val real = ServiceLocator.apiService(app)
        // Stores the continuation of the held search call. A suspend call through a Java proxy
        // gets its continuation as the last argument, and returning COROUTINE_SUSPENDED keeps the
        // caller waiting until that continuation is resumed.
        var held: Continuation<Any?>? = null
        // Holds the "croissant" search in flight; every other call goes to the stub.
        val api = Proxy.newProxyInstance(ApiService::class.java.classLoader, arrayOf(ApiService::class.java)) { _, m, args ->
            @Suppress("UNCHECKED_CAST")
            if (m.name == "search" && args[0] == "croissant") COROUTINE_SUSPENDED.also { held = args.last() as Continuation<Any?> }
            else m.invoke(real, *args)
        } as ApiService
        val vm = ConversationsViewModel(app)
        // The repository field is replaced by reflection, so the view model's later calls go
        // through the proxy.
        ConversationsViewModel::class.java.getDeclaredField("repository").apply { isAccessible = true }
            .set(vm, ConversationsRepository(api))
        fun waitFor(condition: () -> Boolean) {
            // Polls up to 200 times, 50 ms apart (about 10 s), running main-looper work before
            // each check.
            repeat(200) { shadowOf(Looper.getMainLooper()).idle(); if (condition()) return; Thread.sleep(50) }
            throw AssertionError("timed out")
        }
        waitFor { vm.state.value.conversations.size == 4 }
        vm.onQueryChange("croissant")
        // The query changes while the croissant search is still held, so the Ahmed search
        // completes first and leaves one row.
        vm.onQueryChange("Ahmed")
        waitFor { vm.state.value.conversations.size == 1 }
        // The stale croissant reply is resumed last and must not replace the list, so only Ahmed
        // Al-Sabah may remain.
        held!!.resume(runBlocking { real.search("croissant") })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("Ahmed Al-Sabah"), vm.state.value.conversations.map { it.getTitle() })
    }

    @Test
    fun cancelledCallEndsCancelledNotAsAFailure() = runBlocking {
        var result: Result<Int>? = null
        val job = launch { result = ApiCallHelper.safeCall { delay(60_000); Response.success(1) } }
        // yield lets the launched job start and reach delay before it is cancelled.
        yield()
        job.cancelAndJoin()
        // Any returned Result, success or failure, would have been assigned, so null shows that
        // safeCall ended by cancellation.
        assertNull(result)
    }
}
