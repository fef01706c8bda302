/*
 * Reply for the conversation list: a success flag, plus an optional list and error text.
 */
package com.tellevio.whatsapphost.data.model

data class ConversationsResponse(
    val success: Boolean,
    val conversations: List<ConversationDto>? = null,
    val error: String? = null
)
