/*
 * The current count defaults to zero, while max stays null unless it is given.
 */
package com.tellevio.whatsapphost.data.model

data class UsageUsersDto(
    val current: Int = 0,
    val max: Int? = null
)
