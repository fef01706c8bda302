@file:JvmName("AppUpdateRepositoryKt")

package com.tellevio.whatsapphost.data.repository

/**
 * Same host and path as the release check, with /download added.
 */
const val DEFAULT_APK_DOWNLOAD_URL = "https://api.release-host.example/api/whatsapp/release/download"
