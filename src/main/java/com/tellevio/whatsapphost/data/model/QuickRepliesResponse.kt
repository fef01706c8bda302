/*
 * Result wrapper holding a success flag, optional quick replies and optional error text.
 */
package com.tellevio.whatsapphost.data.model

data class QuickRepliesResponse(
    val success: Boolean,
    val quickReplies: List<QuickReplyDto>? = null,
    val error: String? = null,
)
