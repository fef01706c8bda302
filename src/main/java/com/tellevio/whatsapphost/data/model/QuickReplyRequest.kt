package com.tellevio.whatsapphost.data.model

/** Body for adding or editing a quick reply. */
data class QuickReplyRequest(
    val title: String,
    val content: String
)
