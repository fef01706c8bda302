/*
 * Carries an FCM device token and a platform, which defaults to "android".
 */
package com.tellevio.whatsapphost.data.model

data class DeviceTokenRequest(
    val fcmToken: String,
    val platform: String = "android"
)
