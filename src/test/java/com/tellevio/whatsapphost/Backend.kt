package com.tellevio.whatsapphost

import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.core.content.FileProvider
import androidx.datastore.preferences.core.edit
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.test.core.app.ApplicationProvider
import com.tellevio.whatsapphost.data.dataStore
import com.tellevio.whatsapphost.di.ServiceLocator
import java.net.ServerSocket
import java.nio.file.Paths
import kotlin.concurrent.thread
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import stubs.PortalStub

/**
 * Starts the stub backend with fresh seed data before each test, points the app's URL settings at
 * it and empties the app's stored preferences. Order it before the compose rule. Without
 * [withRelease] the release URL answers 404, so the update prompt stays out of the way.
 */
class Backend(private val signedInAs: String? = null, private val withRelease: Boolean = false) : ExternalResource() {
    lateinit var stub: PortalStub

    override fun before() {
        stub = PortalStub.start(port, Paths.get("stubs/seed.json"))
        System.setProperty("whatsapphost.api.base", "http://127.0.0.1:$port/api/")
        System.setProperty("whatsapphost.release.url", "http://127.0.0.1:$port/api/whatsapp/" + if (withRelease) "release" else "none")
        // The sandbox keeps statics between tests: a cached AndroidViewModelFactory would hand view
        // models an earlier test's Application, and FileProvider would keep its cache dir as root.
        AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        val context = ApplicationProvider.getApplicationContext<Context>()
        runBlocking {
            context.dataStore.edit { it.clear() }
            signedInAs?.let { email ->
                val (userEmail, password) = LOGINS.getValue(email)
                ServiceLocator.authRepository(context).login(userEmail, password)
            }
        }
    }

    override fun after() = stub.stop()

    companion object {
        // One port for the whole run: the app's Retrofit service keeps the base URL it was built with.
        private val port = ServerSocket(0).use { it.localPort }
        val LOGINS = mapOf(
            "admin" to ("admin@example.com" to "Admin12345"),
            "agent" to ("agent@example.com" to "Agent12345"),
            "viewer" to ("viewer@example.com" to "Viewer12345"),
            "pending" to ("pending@example.com" to "Pending12345"),
        )
    }
}

/** Runs the main looper's posted work (network results land there) until [condition] holds. */
fun ComposeTestRule.waitFor(timeoutMs: Long = 10_000, condition: () -> Boolean) = waitUntil(timeoutMs) {
    shadowOf(Looper.getMainLooper()).idle()
    condition()
}

fun SemanticsNodeInteractionsProvider.hasText(text: String) =
    onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

fun SemanticsNodeInteractionsProvider.hasDescription(description: String) =
    onAllNodesWithContentDescription(description, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

fun ComposeTestRule.waitForText(text: String) = waitFor { hasText(text) }

/** Logins write DataStore, whose edits may wait for the app's main-thread ones: run them off it. */
fun <T> ComposeTestRule.bg(block: suspend () -> T): T {
    var result: T? = null
    val worker = thread { result = runBlocking { block() } }
    waitFor { !worker.isAlive }
    return result!!
}

fun ComposeTestRule.tap(text: String, index: Int = 0) =
    onAllNodes(androidx.compose.ui.test.hasText(text) and hasClickAction())[index].performClick()

fun ComposeTestRule.type(label: String, value: String) =
    onNode(hasSetTextAction() and androidx.compose.ui.test.hasText(label)).performTextReplacement(value)

fun ComposeTestRule.openSettings() {
    waitFor { hasDescription("الإعدادات") }
    onNodeWithContentDescription("الإعدادات").performClick()
    waitForText("Gulf Bakery Co.")
}
