/*
 * Holds storage as raw bytes plus gigabyte figures, each defaulting to zero.
 */
package com.tellevio.whatsapphost.data.model

data class UsageStorageDto(
    val usedBytes: Long = 0,
    val usedGB: Double = 0.0,
    val quotaGB: Double = 0.0
)
