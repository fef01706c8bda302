/*
 * A conversation list entry that Gson reads from JSON, with a helper that picks a display title
 * for it.
 */
package com.tellevio.whatsapphost.data.model

import com.google.gson.annotations.SerializedName

/**
 * SerializedName maps each PascalCase JSON key to a field, and conversationId is the only
 * non-nullable field. In getTitle, a displayName of "  " and a profileName of "Shop" yield "Shop",
 * because blank names are skipped. If all three values are absent, the title is an empty string.
 */
data class ConversationDto(
    @SerializedName("ConversationId") val conversationId: Long,
    @SerializedName("PhoneNumberId") val phoneNumberId: Long? = null,
    @SerializedName("ContactId") val contactId: Long? = null,
    @SerializedName("Status") val status: String? = null,
    @SerializedName("LastMessageAt") val lastMessageAt: String? = null,
    @SerializedName("UnreadCount") val unreadCount: Int? = null,
    @SerializedName("Phone") val phone: String? = null,
    @SerializedName("DisplayName") val displayName: String? = null,
    @SerializedName("ProfileName") val profileName: String? = null,
    @SerializedName("LastMessageDirection") val lastMessageDirection: String? = null,
    @SerializedName("LastMessageType") val lastMessageType: String? = null,
    @SerializedName("LastMessageText") val lastMessageText: String? = null
) {
    // First non-blank of display name and profile name, else the phone number (or empty).
    fun getTitle(): String = displayName?.takeIf { it.isNotBlank() } ?: profileName?.takeIf { it.isNotBlank() } ?: phone.orEmpty()
}
