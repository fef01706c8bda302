/*
 * Either the signed-in user's name, possibly null, or a failure message.
 */
package com.tellevio.whatsapphost.data.repository

/** Outcome of [AuthRepository.login]. */
sealed class AuthResult {
    data class Success(val userName: String?) : AuthResult()
    data class Failure(val message: String) : AuthResult()
}
