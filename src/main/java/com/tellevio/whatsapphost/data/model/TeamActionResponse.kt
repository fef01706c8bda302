package com.tellevio.whatsapphost.data.model

/** Generic action response: { success, error? }. */
data class TeamActionResponse(
    val success: Boolean,
    val error: String? = null,
    val code: String? = null,
    val currentCount: Int? = null,
    val maxUsers: Int? = null
)
