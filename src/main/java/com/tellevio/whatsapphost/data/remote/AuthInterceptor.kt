/*
 * Adds a Bearer Authorization header to each outgoing OkHttp request whenever TokenStore holds a
 * non-blank token.
 */
package com.tellevio.whatsapphost.data.remote

import com.tellevio.whatsapphost.data.TokenStore
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(private val tokenStore: TokenStore) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // runBlocking blocks the OkHttp thread until the suspending token read returns.
        val token = runBlocking { tokenStore.currentToken() }
        val request = chain.request().newBuilder().apply {
            if (!token.isNullOrBlank()) addHeader("Authorization", "Bearer $token")
        }.build()
        return chain.proceed(request)
    }
}
