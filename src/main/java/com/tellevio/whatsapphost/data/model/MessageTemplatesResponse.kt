/*
 * Result wrapper holding a success flag, optional message templates and optional error text.
 */
package com.tellevio.whatsapphost.data.model

data class MessageTemplatesResponse(
    val success: Boolean,
    val templates: List<MessageTemplateDto>? = null,
    val error: String? = null,
)
