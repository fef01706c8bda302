package com.tellevio.whatsapphost.data.model

/** Sign-in credentials. */
data class LoginRequest(
    val email: String,
    val password: String
)
