/*
 * Minimal reply shape: a success flag and an optional error message.
 */
package com.tellevio.whatsapphost.data.model

data class GenericResponse(
    val success: Boolean,
    val error: String? = null
)
