/*
 * Login reply: a success flag, plus an optional token, user record and error text.
 */
package com.tellevio.whatsapphost.data.model

data class LoginResponse(
    val success: Boolean,
    val token: String? = null,
    val user: UserDto? = null,
    val error: String? = null
)
