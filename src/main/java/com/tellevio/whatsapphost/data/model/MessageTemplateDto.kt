/*
 * Describes a sendable template; body_text and variable_count map from snake_case, and a missing
 * count is 0.
 */
package com.tellevio.whatsapphost.data.model

import com.google.gson.annotations.SerializedName

data class MessageTemplateDto(
    val name: String,
    val language: String? = null,
    val category: String? = null,
    @SerializedName("body_text") val bodyText: String? = null,
    @SerializedName("variable_count") val variableCount: Int = 0
)
