package com.tellevio.whatsapphost.data.repository

import com.tellevio.whatsapphost.BuildConfig
import com.tellevio.whatsapphost.data.model.AppReleaseDto
import com.tellevio.whatsapphost.data.model.AppReleaseResponse
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Fetches `/api/whatsapp/release` directly with the given [client] (not via Retrofit).
 */
class AppUpdateRepository(private val client: OkHttpClient) {

    private val gson = Gson()

    /** @return a release with a version code strictly newer than [BuildConfig.VERSION_CODE], or null */
    suspend fun checkForUpdate(): AppReleaseDto? = withContext(Dispatchers.IO) {
        try {
            val request = Request.Builder()
                .url(releaseUrl())
                .build()
            // `use` closes the response on every path, including the early null returns.
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) return@withContext null
                val body = response.body?.string() ?: return@withContext null
                // Gson returns null for an empty body, so that case also yields null.
                val parsed = gson.fromJson(body, AppReleaseResponse::class.java) ?: return@withContext null
                val release = parsed.release ?: return@withContext null
                if (release.versionCode > BuildConfig.VERSION_CODE) release else null
            }
        } catch (e: Exception) {
            // Network, HTTP and parse failures all become null, so callers only see "no update".
            null
        }
    }
}

/**
 * Same host and path as the release check, with /download added.
 */
val DEFAULT_APK_DOWNLOAD_URL: String get() = releaseUrl() + "/download"

/** The release endpoint; the system property points a run or test at another host. */
fun releaseUrl(): String =
    System.getProperty("whatsapphost.release.url", "https://api.release-host.example/api/whatsapp/release")
