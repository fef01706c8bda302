/*
 * Turns calls on the injected ApiService into Result values for chat messages, media, quick
 * replies and message templates. Most methods run the call through ApiCallHelper.safeCall with a
 * localized fallback message, then use map or mapCatching to unwrap the response. Nullable lists
 * become empty lists, and a false isSent flag becomes a failure. Media upload and download run on
 * Dispatchers.IO: uploads read the picked content through the ContentResolver, and downloads are
 * written into the app cache directory. The only state is the api reference, so the methods can be
 * called in any order.
 */
package com.tellevio.whatsapphost.data.repository

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.tellevio.whatsapphost.data.model.MessageDto
import com.tellevio.whatsapphost.data.model.MessageTemplateDto
import com.tellevio.whatsapphost.data.model.QuickReplyDto
import com.tellevio.whatsapphost.data.model.QuickReplyRequest
import com.tellevio.whatsapphost.data.model.SendMessageRequest
import com.tellevio.whatsapphost.data.model.SendTemplateRequest
import com.tellevio.whatsapphost.data.remote.ApiCallHelper
import com.tellevio.whatsapphost.data.remote.ApiService
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class ChatRepository(private val api: ApiService) {

    /**
     * A null messages field in a successful response yields an empty list, so a success never
     * carries null.
     */
    suspend fun getMessages(conversationId: Long): Result<List<MessageDto>> {
        return ApiCallHelper.safeCall("تعذر تحميل الرسائل") {
            api.getMessages(conversationId)
        }.map { it.messages ?: emptyList() }
    }

    suspend fun sendMessage(
        to: String,
        message: String,
        phoneNumberId: Long? = null
    ): Result<Unit> {
        return ApiCallHelper.safeCall("فشل إرسال الرسالة") {
            api.sendMessage(
                SendMessageRequest(
                    to = to,
                    message = message,
                    phoneNumberId = phoneNumberId
                )
            )
        }.mapCatching {
            // Throwing inside mapCatching turns a response the server marks as not sent into a
            // failure, using the server's message when present.
            if (!it.isSent) {
                throw Exception(it.message ?: "فشل إرسال الرسالة")
            }
        }
    }

    /**
     * Loads the whole picked content into memory and sends it as a multipart form with "file",
     * recipient and phone-number parts. Any exception along the way comes back as a failure rather
     * than being thrown.
     */
    suspend fun sendMedia(
        context: Context,
        to: String,
        uri: Uri,
        phoneNumberId: Long? = null
    ): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val resolver = context.contentResolver
            // Content without a resolvable type is sent as a generic binary body.
            val mimeType = resolver.getType(uri) ?: "application/octet-stream"
            // The provider-reported size is checked first so an oversized file is rejected before
            // it is read.
            val meta = queryFileMeta(context, uri)
            // Uploads are limited to 3 MB
            if ((meta.second ?: 0L) > 3 * 1024 * 1024L) {
                return@withContext Result.failure(Exception("حجم الملف أكبر من الحد المسموح (3 ميجا)"))
            }

            val bytes = resolver.openInputStream(uri)?.use { it.readBytes() }
                ?: return@withContext Result.failure(Exception("تعذر قراءة الملف المختار"))

            // A second check is needed because the reported size may be missing, and null counts
            // as 0 above. The limit is 3 * 1024 * 1024 = 3,145,728 bytes.
            if (bytes.size > 3 * 1024 * 1024) {
                return@withContext Result.failure(Exception("حجم الملف أكبر من الحد المسموح (3 ميجا)"))
            }

            val requestBody = bytes.toRequestBody(mimeType.toMediaTypeOrNull())
            // When the provider gives no display name, the part is named file_ followed by the
            // current epoch milliseconds.
            val filePart = MultipartBody.Part.createFormData(
                "file",
                meta.first ?: "file_${System.currentTimeMillis()}",
                requestBody
            )

            val toBody = to.toRequestBody("text/plain".toMediaTypeOrNull())
            // A null phoneNumberId is still sent, as an empty text part.
            val phoneBody = (phoneNumberId?.toString() ?: "").toRequestBody("text/plain".toMediaTypeOrNull())

            ApiCallHelper.safeCall("فشل رفع الملف") {
                api.sendMedia(to = toBody, phoneNumberId = phoneBody, file = filePart)
            }.mapCatching {
                if (!it.isSent) {
                    throw Exception(it.message ?: "فشل رفع الملف")
                }
            }
        } catch (e: Exception) {
            // Errors from the resolver or the network keep their own message, with the upload
            // fallback used only when the message is null.
            Result.failure(Exception(e.message ?: "فشل رفع الملف"))
        }
    }

    suspend fun downloadMediaToFile(
        context: Context,
        messageId: Long,
        suggestedFileName: String?
    ): Result<DownloadedMedia> = withContext(Dispatchers.IO) {
        try {
            val response = api.downloadMedia(messageId)
            if (!response.isSuccessful) {
                return@withContext Result.failure(Exception("تعذر تحميل الملف"))
            }

            // A successful response with no body is treated like an HTTP error.
            val body = response.body() ?: return@withContext Result.failure(Exception("تعذر تحميل الملف"))
            val mediaType = response.headers()["Content-Type"] ?: "application/octet-stream"

            // The extension comes from the Content-Type header, for example image/png gives
            // ".png". An unknown type gives an empty string.
            val extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mediaType)
                ?.let { ".$it" }
                .orEmpty()

            // File(it).name keeps only the last path segment, so "../../x.pdf" becomes "x.pdf". A
            // suggested name keeps its own extension. Blank, "." or ".." fall back to
            // media_<id><ext>, such as media_42.png.
            val safeName = suggestedFileName
                ?.let { File(it).name }
                ?.takeIf { it.isNotBlank() && it != "." && it != ".." }
                ?: "media_$messageId$extension"

            val cacheDir = context.cacheDir.canonicalFile
            val outFile = File(cacheDir, safeName)
            // The resolved file must sit directly inside the canonical cache directory, otherwise
            // nothing is written.
            if (outFile.canonicalFile.parentFile != cacheDir) {
                return@withContext Result.failure(Exception("تعذر تحميل الملف"))
            }
            // A file of the same name already in the cache is overwritten.
            FileOutputStream(outFile).use { out ->
                body.byteStream().copyTo(out)
            }

            Result.success(DownloadedMedia(outFile, mediaType))
        } catch (e: Exception) {
            // Every exception collapses into the same generic download message.
            Result.failure(Exception("تعذر تحميل الملف"))
        }
    }

    suspend fun getQuickReplies(): Result<List<QuickReplyDto>> {
        return ApiCallHelper.safeCall("تعذر تحميل الردود الجاهزة") {
            api.getQuickReplies()
        }.map { it.quickReplies ?: emptyList() }
    }

    suspend fun addQuickReply(title: String, content: String): Result<QuickReplyDto> {
        return ApiCallHelper.safeCall("فشل إضافة الرد الجاهز") {
            api.addQuickReply(QuickReplyRequest(title, content))
        }.mapCatching {
            // A successful response without the created quick reply is turned into a failure.
            it.quickReply ?: throw Exception("فشل إضافة الرد الجاهز")
        }
    }

    /**
     * Only success matters here, so the response body is discarded.
     */
    suspend fun updateQuickReply(id: Long, title: String, content: String): Result<Unit> {
        return ApiCallHelper.safeCall("فشل تعديل الرد الجاهز") {
            api.updateQuickReply(id, QuickReplyRequest(title, content))
        }.map { }
    }

    suspend fun deleteQuickReply(id: Long): Result<Unit> {
        return ApiCallHelper.safeCall("فشل حذف الرد الجاهز") {
            api.deleteQuickReply(id)
        }.map { }
    }

    suspend fun getMessageTemplates(): Result<List<MessageTemplateDto>> {
        return ApiCallHelper.safeCall("تعذر تحميل القوالب") {
            api.getMessageTemplates()
        }.map { it.templates ?: emptyList() }
    }

    suspend fun sendTemplateMessage(
        to: String,
        templateName: String,
        languageCode: String?,
        parameters: List<String>,
        phoneNumberId: Long? = null
    ): Result<Unit> {
        return ApiCallHelper.safeCall("فشل إرسال رسالة القالب") {
            api.sendTemplateMessage(
                SendTemplateRequest(
                    to = to,
                    templateName = templateName,
                    languageCode = languageCode,
                    parameters = parameters,
                    phoneNumberId = phoneNumberId
                )
            )
        }.mapCatching {
            // Template sends are judged by isSent exactly like plain text sends.
            if (!it.isSent) {
                throw Exception(it.message ?: "فشل إرسال رسالة القالب")
            }
        }
    }

    /**
     * Returns the display name and byte size from the first row. Either value is null when there
     * is no cursor or no row, the column is absent, or the size is null.
     */
    private fun queryFileMeta(context: Context, uri: Uri): Pair<String?, Long?> {
        val cursor = context.contentResolver.query(uri, null, null, null, null) ?: return null to null
        cursor.use {
            val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            val sizeIndex = it.getColumnIndex(OpenableColumns.SIZE)
            if (it.moveToFirst()) {
                val name = if (nameIndex >= 0) it.getString(nameIndex) else null
                // The isNull check keeps an unknown size as null, which sendMedia then treats as
                // 0.
                val size = if (sizeIndex >= 0 && !it.isNull(sizeIndex)) it.getLong(sizeIndex) else null
                return name to size
            }
        }
        return null to null
    }
}
