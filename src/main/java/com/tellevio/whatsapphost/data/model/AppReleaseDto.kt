/*
 * Describes one app release; every field has a default value.
 */
package com.tellevio.whatsapphost.data.model

data class AppReleaseDto(
    val version: String? = null,
    val versionCode: Int = 0,
    val versionName: String? = null,
    val uploadedAt: String? = null,
    val sizeBytes: Long? = null,
    val downloadUrl: String? = null
) {
    /**
     * Uses version, then versionName, then versionCode, for example "0" when none was set.
     */
    val label: String get() = version ?: versionName ?: versionCode.toString()
}
