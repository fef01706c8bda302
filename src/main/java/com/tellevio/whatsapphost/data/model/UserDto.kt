/*
 * Every user field is nullable and defaults to null, so an instance may carry no data and readers
 * must handle absent values.
 */
package com.tellevio.whatsapphost.data.model

data class UserDto(
    val id: Long? = null,
    val tenantId: Long? = null,
    val userName: String? = null,
    val email: String? = null,
    val role: String? = null,
    val permission: String? = null,
    val setupStatus: String? = null,
    val themePreference: String? = null
)
