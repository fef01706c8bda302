/*
 * Wraps the backend's device-token register and unregister endpoints. Each call goes through
 * ApiCallHelper.safeCall, and `.map { }` discards the response body, so callers get only a
 * success-or-failure Result<Unit>.
 */
package com.tellevio.whatsapphost.data.repository

import com.tellevio.whatsapphost.data.model.DeviceTokenRequest
import com.tellevio.whatsapphost.data.remote.ApiCallHelper
import com.tellevio.whatsapphost.data.remote.ApiService

class NotificationsRepository(private val api: ApiService) {
    suspend fun registerDeviceToken(fcmToken: String): Result<Unit> =
        ApiCallHelper.safeCall("") { api.registerDeviceToken(DeviceTokenRequest(fcmToken)) }.map { }

    suspend fun unregisterDeviceToken(fcmToken: String): Result<Unit> =
        ApiCallHelper.safeCall("") { api.unregisterDeviceToken(DeviceTokenRequest(fcmToken)) }.map { }
}
