package com.tellevio.whatsapphost.push

import com.google.firebase.messaging.FirebaseMessaging
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * The device's FCM token. This bridges the Firebase Task to a coroutine; a failed task resumes
 * with null. getInstance() throws when no FirebaseApp is configured, so callers are best-effort.
 */
suspend fun fcmToken(): String? = suspendCancellableCoroutine { continuation ->
    FirebaseMessaging.getInstance().token
        .addOnCompleteListener { task ->
            continuation.resume(if (task.isSuccessful) task.result else null)
        }
}
