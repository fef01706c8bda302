package com.tellevio.whatsapphost.data.model

/** Request to send a free-form text message. */
data class SendMessageRequest(
    val to: String,
    val message: String,
    val phoneNumberId: Long? = null
)
