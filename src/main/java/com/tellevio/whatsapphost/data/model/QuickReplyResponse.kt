/*
 * Result wrapper for one quick reply, with a success flag and optional error text.
 */
package com.tellevio.whatsapphost.data.model

data class QuickReplyResponse(
    val success: Boolean,
    val quickReply: QuickReplyDto? = null,
    val error: String? = null,
)
