/*
 * Checks two chat data rules without going through the UI: how a message's media URL is chosen,
 * and how a downloaded file is named. The first class needs no backend. The second runs under
 * Robolectric against the stub backend, signed in as admin.
 */
package com.tellevio.whatsapphost

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.tellevio.whatsapphost.data.model.MessageDto
import com.tellevio.whatsapphost.di.ServiceLocator
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

class MessageMediaUrlTest {
    @Test
    fun mediaUrlIsNullForTextTakesAnOutboundLinkElseTheMediaEndpoint() {
        val base = "http://h/api/"
        // A text message gets no media URL even when it carries a link.
        assertNull(MessageDto(1, "OUTBOUND", "text", "http://x").mediaUrl(base))
        assertEquals("https://cdn/a.jpg", MessageDto(2, "OUTBOUND", "image", "https://cdn/a.jpg").mediaUrl(base))
        // Inbound media always goes through the media endpoint by id, and its link is ignored.
        assertEquals("http://h/api/media/3", MessageDto(3, "INBOUND", "image", "http://cdn/a.jpg").mediaUrl(base))
        assertEquals("http://h/api/media/4", MessageDto(4, "OUTBOUND", "document", "").mediaUrl("http://h/api"))
    }
}

@RunWith(RobolectricTestRunner::class)
class ChatRepositoryTest {
    @get:Rule val backend = Backend("admin")
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val repo = ServiceLocator.chatRepository(ctx)

    @Test
    fun downloadKeepsOnlyTheLastNameSegmentElseNamesFromTheId() = runBlocking {
        fun name(suggested: String?) = runBlocking { repo.downloadMediaToFile(ctx, 1007, suggested).getOrThrow().file.name }
        // Path parts are dropped, so "../../x/invoice.pdf" keeps only "invoice.pdf".
        assertEquals("invoice.pdf", name("../../x/invoice.pdf"))
        // Null, blank, ".." and a name ending in "." all fall back to media_1007 with a .pdf
        // extension.
        for (bad in listOf(null, " ", "..", "x/.")) assertEquals("media_1007.pdf", name(bad))
    }
}
