/*
 * Registers the notification channel that app-update notifications post to, keyed by
 * APP_UPDATES_CHANNEL_ID.
 */
package com.tellevio.whatsapphost.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

object NotificationHelper {
    const val APP_UPDATES_CHANNEL_ID = "app_updates"

    /** Creates the channel for app-update notifications; channels exist from Android 8 on. */
    fun ensureAppUpdatesChannel(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        // Creating a channel again with the same id does not add a second one, so repeated calls
        // leave a single channel.
        val channel = NotificationChannel(
            APP_UPDATES_CHANNEL_ID,
            "تحديثات التطبيق",
            NotificationManager.IMPORTANCE_DEFAULT,
        )
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
    }
}
