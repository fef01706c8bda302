/*
 * The success flag defaults to false and release to null when keys are missing.
 */
package com.tellevio.whatsapphost.data.model

data class AppReleaseResponse(
    val success: Boolean = false,
    val release: AppReleaseDto? = null
)
