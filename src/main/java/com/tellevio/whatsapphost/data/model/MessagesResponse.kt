package com.tellevio.whatsapphost.data.model

// ── Responses ──────────────────────────────────────────────────────────────

data class MessagesResponse(
    val success: Boolean,
    val messages: List<MessageDto>? = null,
    val error: String? = null,
)
