/*
 * Result wrapper holding a success flag, optional phone numbers and optional error text.
 */
package com.tellevio.whatsapphost.data.model

data class PhoneNumbersResponse(
    val success: Boolean,
    val phoneNumbers: List<PhoneNumberDto>? = null,
    val error: String? = null,
)
