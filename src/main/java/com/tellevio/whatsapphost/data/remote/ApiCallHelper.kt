/*
 * Runs Retrofit calls and turns every outcome into a Kotlin Result, so callers handle one failure
 * shape with a displayable message. safeCall invokes the supplied suspending lambda and maps a 2xx
 * with a body to success. It maps any other response, network error or exception to a failure,
 * taking the message from the server's error JSON when extractErrorMessage finds one. Coroutine
 * cancellation is rethrown.
 */
package com.tellevio.whatsapphost.data.remote

import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException
import retrofit2.Response

// ─── Consistent error handling for callers ────────────────────────────────

object ApiCallHelper {
    private val gson = Gson()

    /**
     * Wraps a Retrofit call and normalises errors.
     * Returns Result.failure with a user-friendly message.
     */
    suspend fun <T> safeCall(
        defaultErrorMessage: String = "حصل خطأ في السيرفر، حاول تاني",
        call: suspend () -> Response<T>,
    ): Result<T> = try {
        val response = call()
        when {
            // A 2xx with no body, such as a 204, fails this test and falls to the next branch,
            // which fails with the default message.
            response.isSuccessful && response.body() != null ->
                Result.success(response.body()!!)
            response.isSuccessful ->
                Result.failure(Exception(defaultErrorMessage))
            else -> {
                val err = extractErrorMessage(response)
                Result.failure(Exception(err ?: defaultErrorMessage))
            }
        }
    } catch (e: IOException) {
        Result.failure(Exception("تعذر الاتصال بالسيرفر - تأكد من الإنترنت وحاول تاني"))
    } catch (e: CancellationException) {
        // A cancelled caller stays cancelled rather than seeing a server error.
        throw e
    } catch (e: Exception) {
        Result.failure(Exception(defaultErrorMessage))
    }

    private fun extractErrorMessage(response: Response<*>): String? {
        // A failure while reading the error body is treated as having no message.
        val body = try { response.errorBody()?.string() } catch (_: Exception) { null }
        if (!body.isNullOrBlank()) {
            try {
                val json = gson.fromJson(body, JsonObject::class.java)
                // "error" is tried before "message", and object or array values are skipped, so
                // {"error":{"code":1},"message":"x"} yields "x".
                return json?.get("error")?.takeIf { it.isJsonPrimitive }?.asString
                    ?: json?.get("message")?.takeIf { it.isJsonPrimitive }?.asString
            } catch (_: Exception) { }
        }
        return null
    }
}
