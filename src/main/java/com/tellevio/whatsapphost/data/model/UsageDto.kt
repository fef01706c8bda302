/*
 * Groups user and storage figures; both default to zeroed objects rather than null.
 */
package com.tellevio.whatsapphost.data.model

data class UsageDto(
    val users: UsageUsersDto = UsageUsersDto(),
    val storage: UsageStorageDto = UsageStorageDto()
)
