/*
 * Creates the app-updates notification channel when the application process starts, before any
 * activity is created.
 */
package com.tellevio.whatsapphost

import android.app.Application
import com.tellevio.whatsapphost.push.NotificationHelper

class WhatsAppHostApp : Application() {
    override fun onCreate() {
        super.onCreate()
        NotificationHelper.ensureAppUpdatesChannel(this)
    }
}
