/*
 * Send-text result read through Gson, where snake_case keys map to the two id fields.
 */
package com.tellevio.whatsapphost.data.model

import com.google.gson.annotations.SerializedName

/** Result of sending a free-form text message. */
data class SendMessageResponse(
    val status: String? = null,
    val message: String? = null,
    @SerializedName("message_id") val messageId: Long? = null,
    @SerializedName("meta_message_id") val metaMessageId: String? = null,
    val to: String? = null
) {
    /**
     * Exact, case-sensitive match, so a null or "SENT" status gives false.
     */
    val isSent: Boolean get() = status == "sent"
}
