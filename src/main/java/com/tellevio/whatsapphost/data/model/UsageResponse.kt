/*
 * Pairs a success flag with an optional usage payload and error text, both null by default.
 */
package com.tellevio.whatsapphost.data.model

data class UsageResponse(
    val success: Boolean,
    val usage: UsageDto? = null,
    val error: String? = null
)
