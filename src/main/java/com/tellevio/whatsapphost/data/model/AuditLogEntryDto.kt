/*
 * One audit log row; SerializedName maps each capitalized JSON key to a nullable property that
 * defaults to null.
 */
package com.tellevio.whatsapphost.data.model

import com.google.gson.annotations.SerializedName

data class AuditLogEntryDto(
    @SerializedName("ActionType") val actionType: String? = null,
    @SerializedName("Description") val description: String? = null,
    @SerializedName("CreatedAt") val createdAt: String? = null,
    @SerializedName("UserName") val userName: String? = null
)
