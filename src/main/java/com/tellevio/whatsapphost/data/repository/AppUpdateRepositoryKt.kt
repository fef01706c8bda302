@file:JvmName("AppUpdateRepositoryKt")

package com.tellevio.whatsapphost.data.repository

/**
 * Same host and path as the release check, with /download added.
 */
val DEFAULT_APK_DOWNLOAD_URL: String get() = releaseUrl() + "/download"

/** The release endpoint; the system property points a run or test at another host. */
fun releaseUrl(): String =
    System.getProperty("whatsapphost.release.url", "https://api.release-host.example/api/whatsapp/release")
