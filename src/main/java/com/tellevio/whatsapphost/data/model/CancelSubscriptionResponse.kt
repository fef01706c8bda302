/*
 * Result of a subscription cancellation, with an optional expiry time and error text.
 */
package com.tellevio.whatsapphost.data.model

data class CancelSubscriptionResponse(
    val success: Boolean,
    val expiresAt: String? = null,
    val error: String? = null
)
