/*
 * Thin wrappers over ApiService calls, each run through ApiCallHelper.safeCall with an Arabic
 * failure message and mapped to a Result of the payload needed.
 */
package com.tellevio.whatsapphost.data.repository

import com.tellevio.whatsapphost.data.model.ConversationDto
import com.tellevio.whatsapphost.data.model.PhoneNumberDto
import com.tellevio.whatsapphost.data.remote.ApiCallHelper
import com.tellevio.whatsapphost.data.remote.ApiService

class ConversationsRepository(private val api: ApiService) {

    /**
     * A null conversations list in the response becomes an empty list, so a successful result
     * never holds null.
     */
    suspend fun getConversations(): Result<List<ConversationDto>> =
        ApiCallHelper.safeCall("تعذر تحميل المحادثات") { api.getConversations() }
            .map { it.conversations ?: emptyList() }

    suspend fun search(query: String): Result<List<ConversationDto>> =
        ApiCallHelper.safeCall("تعذر البحث") { api.search(query) }
            .map { it.conversations ?: emptyList() }

    /**
     * The response body is discarded, and success carries only Unit.
     */
    suspend fun markUnread(conversationId: Long): Result<Unit> =
        ApiCallHelper.safeCall("تعذر تعليم المحادثة كغير مقروءة") { api.markConversationUnread(conversationId) }
            .map { }

    suspend fun getPhoneNumbers(): Result<List<PhoneNumberDto>> =
        ApiCallHelper.safeCall("تعذر تحميل الأرقام") { api.getPhoneNumbers() }
            .map { it.phoneNumbers ?: emptyList() }
}
