/*
 * Quick reply record decoded by Gson from capitalized keys; title and content are declared
 * non-null, and creation time is optional.
 */
package com.tellevio.whatsapphost.data.model

import com.google.gson.annotations.SerializedName

data class QuickReplyDto(
    @SerializedName("QuickReplyId") val quickReplyId: Long,
    @SerializedName("Title")        val title: String,
    @SerializedName("Content")      val content: String,
    @SerializedName("CreatedAt")    val createdAt: String? = null,
)
