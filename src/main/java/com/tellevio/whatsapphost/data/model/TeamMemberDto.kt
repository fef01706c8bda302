/*
 * Team member read by Gson from PascalCase keys, with isAdmin derived from the role string.
 */
package com.tellevio.whatsapphost.data.model

import com.google.gson.annotations.SerializedName

/** A team member. */
data class TeamMemberDto(
    @SerializedName("UserId") val userId: Long,
    @SerializedName("UserName") val userName: String? = null,
    @SerializedName("Email") val email: String? = null,
    @SerializedName("Role") val role: String? = null,
    @SerializedName("Permission") val permission: String? = null,
    @SerializedName("IsActive") val isActive: Boolean = true,
    @SerializedName("CreatedAt") val createdAt: String? = null
) {
    /**
     * Exact, case-sensitive match, so a null role or "Admin" counts as not admin.
     */
    val isAdmin: Boolean get() = role == "admin"
}
