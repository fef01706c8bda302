/*
 * Queues a release's APK with the system DownloadManager and returns the id that enqueue assigns
 * to the download.
 */
package com.tellevio.whatsapphost

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.net.Uri
import android.os.Environment
import com.tellevio.whatsapphost.data.model.AppReleaseDto
import com.tellevio.whatsapphost.data.repository.DEFAULT_APK_DOWNLOAD_URL

object ApkDownloader {
    /** Queues the release's APK with the system DownloadManager. */
    fun enqueue(activity: Activity, release: AppReleaseDto): Long {
        // A null, empty or whitespace-only downloadUrl falls back to DEFAULT_APK_DOWNLOAD_URL.
        val url = release.downloadUrl?.takeIf { it.isNotBlank() } ?: DEFAULT_APK_DOWNLOAD_URL
        // The file is saved in the app's external Downloads folder as whatsapphost-<label>.apk,
        // and its notification stays visible after the download completes.
        val request = DownloadManager.Request(Uri.parse(url))
            .setTitle("تحديث ${release.label}")
            .setMimeType("application/vnd.android.package-archive")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "whatsapphost-${release.label}.apk")
        return (activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager).enqueue(request)
    }
}
