/*
 * Pairs the current password with the new one for a password change.
 */
package com.tellevio.whatsapphost.data.model

data class ChangePasswordRequest(
    val currentPassword: String,
    val newPassword: String
)
