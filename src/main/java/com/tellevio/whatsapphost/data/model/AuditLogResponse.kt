/*
 * A success flag with an optional list of log entries or error text.
 */
package com.tellevio.whatsapphost.data.model

data class AuditLogResponse(
    val success: Boolean,
    val logs: List<AuditLogEntryDto>? = null,
    val error: String? = null
)
