/*
 * Builds the app's networking objects and hands out repositories that use them. The token store,
 * authenticated OkHttp client, Retrofit ApiService, Coil image loader and plain update client are
 * each made on first request and then cached, using double-checked locking on this object with
 * @Volatile fields. The objects depend on each other in a chain: apiService needs okHttpClient,
 * and okHttpClient needs tokenStore through AuthInterceptor. Builders call the other getters while
 * already holding the lock, which works because synchronized is reentrant. Repositories are not
 * cached: each call builds a new one over the shared service.
 */
package com.tellevio.whatsapphost.di

import android.content.Context
import coil.ImageLoader
import com.tellevio.whatsapphost.data.TokenStore
import com.tellevio.whatsapphost.data.remote.ApiService
import com.tellevio.whatsapphost.data.remote.AuthInterceptor
import com.tellevio.whatsapphost.data.repository.AdminRepository
import com.tellevio.whatsapphost.data.repository.AppUpdateRepository
import com.tellevio.whatsapphost.data.repository.AuthRepository
import com.tellevio.whatsapphost.data.repository.ChatRepository
import com.tellevio.whatsapphost.data.repository.ConversationsRepository
import com.tellevio.whatsapphost.data.repository.NotificationsRepository
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * Lightweight manual DI holding the app-wide singletons.
 */
object ServiceLocator {
    @Volatile private var tokenStoreInstance: TokenStore? = null
    @Volatile private var okHttpClientInstance: OkHttpClient? = null
    @Volatile private var apiServiceInstance: ApiService? = null
    @Volatile private var imageLoaderInstance: ImageLoader? = null

    /**
     * Only the application context is stored, so the cached singleton never keeps an Activity
     * alive.
     */
    fun tokenStore(context: Context): TokenStore = tokenStoreInstance ?: synchronized(this) {
        tokenStoreInstance ?: TokenStore(context.applicationContext).also { tokenStoreInstance = it }
    }

    fun okHttpClient(context: Context): OkHttpClient = okHttpClientInstance ?: synchronized(this) {
        okHttpClientInstance ?: buildOkHttpClient(context).also { okHttpClientInstance = it }
    }

    fun apiService(context: Context): ApiService = apiServiceInstance ?: synchronized(this) {
        apiServiceInstance ?: buildApiService(context).also { apiServiceInstance = it }
    }

    /**
     * The lambda gives Coil the shared authenticated client, so image requests also pass through
     * AuthInterceptor.
     */
    fun imageLoader(context: Context): ImageLoader = imageLoaderInstance ?: synchronized(this) {
        imageLoaderInstance ?: ImageLoader.Builder(context.applicationContext)
            .okHttpClient { okHttpClient(context) }
            .build()
            .also { imageLoaderInstance = it }
    }

    /**
     * A fresh repository on every call; only its dependencies are shared.
     */
    fun authRepository(context: Context) = AuthRepository(apiService(context), tokenStore(context))
    fun conversationsRepository(context: Context) = ConversationsRepository(apiService(context))
    fun chatRepository(context: Context) = ChatRepository(apiService(context))
    fun notificationsRepository(context: Context) = NotificationsRepository(apiService(context))
    fun adminRepository(context: Context) = AdminRepository(apiService(context))

    /** The API base URL; the system property points a run or test at another server. */
    fun apiBaseUrl(): String = System.getProperty("whatsapphost.api.base", "https://portal.example/api/")

    // Client for update checks; has no auth interceptor.
    @Volatile private var plainHttpClientInstance: OkHttpClient? = null

    /**
     * Uses shorter 15-second timeouts than the authenticated client's 20 seconds and has no
     * interceptors.
     */
    private fun plainHttpClient(): OkHttpClient =
        plainHttpClientInstance ?: synchronized(this) {
            plainHttpClientInstance ?: OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()
                .also { plainHttpClientInstance = it }
        }

    fun appUpdateRepository() = AppUpdateRepository(plainHttpClient())

    private fun buildOkHttpClient(context: Context): OkHttpClient {
        val logging = HttpLoggingInterceptor().apply {
            // Request logging is switched off.
            level = HttpLoggingInterceptor.Level.NONE
        }
        // Interceptors run in the order they are added, so the logging interceptor sees each
        // request after AuthInterceptor has changed it.
        return OkHttpClient.Builder()
            .addInterceptor(AuthInterceptor(tokenStore(context)))
            .addInterceptor(logging)
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build()
    }

    private fun buildApiService(context: Context): ApiService {
        // Retrofit rejects a base URL without a trailing slash, so any override through the system
        // property must end in "/".
        val retrofit = Retrofit.Builder()
            .baseUrl(apiBaseUrl())
            .client(okHttpClient(context))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        return retrofit.create(ApiService::class.java)
    }
}
