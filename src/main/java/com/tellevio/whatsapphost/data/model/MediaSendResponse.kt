/*
 * Models the reply to a media send, mixing snake_case keys mapped by SerializedName with
 * plain-named keys.
 */
package com.tellevio.whatsapphost.data.model

import com.google.gson.annotations.SerializedName

data class MediaSendResponse(
    val status: String? = null,
    val message: String? = null,
    @SerializedName("message_id") val messageId: Long? = null,
    @SerializedName("meta_message_id") val metaMessageId: String? = null,
    val to: String? = null,
    @SerializedName("media_type") val mediaType: String? = null
) {
    /**
     * Only the exact lowercase "sent" counts; null or any other status gives false.
     */
    val isSent: Boolean get() = status == "sent"
}
