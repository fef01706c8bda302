/*
 * Carries a success flag plus an optional user record and optional error text.
 */
package com.tellevio.whatsapphost.data.model

data class MeResponse(
    val success: Boolean,
    val user: MeUserDto? = null,
    val error: String? = null
)
