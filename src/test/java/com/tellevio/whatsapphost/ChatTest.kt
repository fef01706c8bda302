/*
 * Drives the chat screen end to end under Robolectric. Each ChatTest case signs in as admin
 * against the stub backend, opens a conversation from the list, and checks sending text, attaching
 * files, loading media, quick replies or templates. The private helpers wrap the repeated steps:
 * open waits for a row and for a known message inside it, send replaces the input text and taps
 * send, and pick answers the file chooser with a generated file. ChatReadOnlyTest signs in as a
 * viewer and checks that the input controls are absent.
 */
package com.tellevio.whatsapphost

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.core.content.FileProvider
import androidx.test.core.app.ApplicationProvider
import com.tellevio.whatsapphost.di.ServiceLocator
import java.io.File
import java.time.Duration
import org.junit.Assert.assertArrayEquals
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
 * The h900dp qualifier makes the screen 900dp tall, so lazy lists lay out more rows than at the
 * default size.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h900dp")
class ChatTest {
    /**
     * Order 0 brings the backend up before the activity launches, so the app's first requests
     * reach the stub.
     */
    @get:Rule(order = 0) val backend = Backend("admin")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    private val ctx: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun seededMessagesShowAndASentTextStaysAfterThePoll() {
        open("Ahmed Al-Sabah", "12 pieces")
        assertTrue(compose.hasText("cupcakes"))
        send("   ") // sent, it would come back as an error row from the stub
        // A blank message must not be sent: waitFor times out after 1 s without any dismiss
        // button, which shows that no error row appeared.
        assertTrue(runCatching { compose.waitFor(1_000) { compose.hasText("إخفاء") } }.isFailure)
        send("Fresh batch at 5")
        compose.waitFor { compose.hasText("اكتب رسالة") && compose.hasText("Fresh batch") }
        // Advancing the main looper by 5 s lets timed work run. The next check then needs exactly
        // one copy of the sent text, so a refresh must not duplicate it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        compose.waitFor { compose.onAllNodesWithText("Fresh batch at 5").fetchSemanticsNodes().size == 1 }
        assertTrue(compose.hasText("12 pieces"))
    }

    @Test
    fun attachSendsAFileOf3MBAndRefusesOneByteMore() {
        open("Ahmed Al-Sabah", "12 pieces")
        // 3 shl 20 is 3,145,728 bytes, exactly 3 MB, and is accepted. 3,145,729 bytes must bring
        // up the limit message instead.
        pick(3 shl 20)
        compose.waitFor { compose.hasText("file_") && compose.hasText("تحميل") }
        pick((3 shl 20) + 1)
        compose.waitForText("(3 ميجا)")
    }

    @Test
    fun imageLoadsWithTheTokenAndADocumentOpensThroughTheFileProvider() {
        // Both image caches are emptied first, so the image is fetched again rather than served
        // from an earlier test.
        val images = ServiceLocator.imageLoader(ctx).apply { diskCache?.clear() }.memoryCache!!.apply { clear() }
        open("Ahmed Al-Sabah", "12 pieces")
        assertTrue(compose.hasDescription("صورة"))
        // A key ending in /api/media/1003 appears in the memory cache only once that image has
        // loaded.
        compose.waitFor { images.keys.any { it.key.endsWith("/api/media/1003") } }
        compose.onNodeWithContentDescription("رجوع").performClick()
        open("فاطمة العلي", "invoice.pdf")
        compose.onNodeWithText("تحميل").performClick()
        val activity = shadowOf(compose.activity)
        // peekNextStartedActivity waits without consuming the intent; nextStartedActivity then
        // takes it.
        compose.waitFor { activity.peekNextStartedActivity() != null }
        val intent = activity.nextStartedActivity
        val file = File(ctx.cacheDir, "invoice.pdf")
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(FileProvider.getUriForFile(ctx, AUTHORITY, file), intent.data)
        assertEquals("application/pdf", intent.type)
        // The cached copy must match the stub's file byte for byte.
        assertArrayEquals(File("stubs/files/invoice.pdf").readBytes(), file.readBytes())
    }

    @Test
    fun quickReplyIsAddedEditedPickedAndDeleted() {
        open("Ahmed Al-Sabah", "12 pieces")
        compose.onNodeWithContentDescription("الردود الجاهزة").performClick()
        compose.waitForText("Greeting")
        compose.onNodeWithText("إضافة رد").performClick()
        field("العنوان").performTextInput("Pickup")
        field("المحتوى").performTextInput("Ready at 5")
        save("رد جديد", "Ready at 5")
        // Index 3 picks the fourth edit button, which has to be the reply just added after the
        // seeded ones.
        compose.onAllNodesWithContentDescription("تعديل")[3].performClick()
        field("المحتوى").performTextReplacement("Ready at 6")
        save("تعديل الرد", "Ready at 6")
        compose.onNodeWithText("Ready at 6").performClick()
        // Picking a reply closes the sheet and puts its content into the message field.
        compose.waitFor { !compose.hasText("Greeting") }
        compose.onNode(hasSetTextAction()).assertTextEquals("Ready at 6")
        compose.onNodeWithContentDescription("الردود الجاهزة").performClick()
        compose.waitForText("Pickup")
        // Deleting that same fourth row must remove Pickup while the seeded Greeting stays.
        compose.onAllNodesWithContentDescription("حذف")[3].performClick()
        compose.waitFor { !compose.hasText("Pickup") && compose.hasText("Greeting") }
    }

    @Test
    fun templateWithTwoVariablesIsSentFilledIn() {
        open("Ahmed Al-Sabah", "12 pieces")
        compose.onNodeWithContentDescription("القوالب").performClick()
        compose.waitForText("order_ready")
        compose.onNodeWithText("order_ready").performClick()
        // Variable fields are matched by label substring, so a label only needs to contain {{1}}
        // or {{2}}.
        field("{{1}}").performTextInput("Sam")
        field("{{2}}").performTextInput("42")
        compose.onNodeWithText("إرسال").performClick()
        // The sent body comes back with both placeholders filled in.
        compose.waitForText("Hello Sam, your order 42 is ready for pickup.")
    }

    private fun open(title: String, seen: String) {
        compose.waitForText(title)
        compose.onNodeWithText(title).performClick()
        compose.waitForText(seen)
    }

    private fun send(text: String) {
        compose.onNode(hasSetTextAction()).performTextReplacement(text)
        compose.onNodeWithContentDescription("إرسال").performClick()
    }

    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label, substring = true))

    /**
     * Saving is done once the dialog title has gone and the given content is on screen.
     */
    private fun save(dialog: String, content: String) {
        compose.onNodeWithText("حفظ").performClick()
        compose.waitFor { !compose.hasText(dialog) && compose.hasText(content) }
    }

    // A file:// Uri: no provider reports a size, so the byte count decides (content Uris need
    // ParcelFileDescriptor, which this JDK refuses without --add-opens java.base/java.io).
    private fun pick(size: Int) {
        // Zero-filled bytes are enough, since only the size is under test.
        val file = File(ctx.cacheDir, "f$size").apply { writeBytes(ByteArray(size)) }
        compose.onNodeWithContentDescription("إرفاق ملف").performClick()
        val activity = shadowOf(compose.activity)
        // Answers the chooser intent that the attach button started with the file's Uri, as if the
        // user had picked it.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }
}

@RunWith(RobolectricTestRunner::class)
class ChatReadOnlyTest {
    @get:Rule(order = 0) val backend = Backend("viewer")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun readOnlyMemberSeesTheNoteAndNoSendBox() {
        compose.waitForText("Ahmed Al-Sabah")
        compose.onNodeWithText("Ahmed Al-Sabah").performClick()
        // Both the read-only note and a seeded message must show before the test checks that send
        // and attach are missing.
        compose.waitFor { compose.hasText("قراءة فقط") && compose.hasText("12 pieces") }
        assertFalse(compose.hasDescription("إرسال") || compose.hasDescription("إرفاق ملف"))
    }
}

/**
 * Must match the authority the app's FileProvider is registered under, since getUriForFile throws
 * for an unknown one.
 */
private const val AUTHORITY = "com.tellevio.whatsapphost.fileprovider"
