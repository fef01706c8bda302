/*
 * Describes one chat message and derives flags from its direction and type strings. mediaUrl
 * combines those flags to choose where the message's binary content is fetched from.
 */
package com.tellevio.whatsapphost.data.model

import com.google.gson.annotations.SerializedName

data class MessageDto(
    @SerializedName("MessageId") val messageId: Long,
    @SerializedName("Direction") val direction: String? = null,
    @SerializedName("MessageType") val messageType: String? = null,
    @SerializedName("TextBody") val textBody: String? = null,
    @SerializedName("Status") val status: String? = null,
    @SerializedName("CreatedAt") val createdAt: String? = null,
    @SerializedName("FileName") val fileName: String? = null
) {
    /**
     * Case-sensitive, so "outbound" or a null direction counts as inbound.
     */
    val isOutbound: Boolean get() = direction == "OUTBOUND"
    val isMedia: Boolean get() = messageType in MEDIA_TYPES
    val isImageLike: Boolean get() = messageType == "image" || messageType == "sticker"

    /**
     * URL used to fetch binary media for this message.
     * Outbound media may carry a direct link in TextBody; otherwise it is served via /media/{id}.
     */
    fun mediaUrl(apiBaseUrl: String): String? {
        if (!isMedia) return null
        if (isOutbound) {
            // A null or blank body becomes empty, which fails the http check and falls through to
            // the media endpoint.
            val body = textBody?.takeIf { it.isNotBlank() } ?: ""
            if (body.startsWith("http")) return body
        }
        // trimEnd avoids a double slash: base "api/" with id 7 gives "api/media/7".
        return apiBaseUrl.trimEnd('/') + "/media/$messageId"
    }

    companion object {
        private val MEDIA_TYPES = setOf("image", "video", "audio", "document", "sticker")
    }
}
