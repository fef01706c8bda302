package com.tellevio.whatsapphost.data.model

/**
 * Request to send a message template.
 * [parameters] fill the template placeholders in order.
 */
data class SendTemplateRequest(
    val to: String,
    val templateName: String,
    val languageCode: String?,
    val parameters: List<String>,
    val phoneNumberId: Long? = null
)
