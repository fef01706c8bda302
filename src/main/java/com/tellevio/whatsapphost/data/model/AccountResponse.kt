/*
 * Pairs a success flag with an optional account and optional error text.
 */
package com.tellevio.whatsapphost.data.model

data class AccountResponse(
    val success: Boolean,
    val account: AccountDto? = null,
    val error: String? = null
)
