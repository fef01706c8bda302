/*
 * Holds one account's user, tenant, role, plan and preference fields, read from JSON whose keys
 * are PascalCase and mapped by SerializedName.
 */
package com.tellevio.whatsapphost.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so an absent key leaves that field null; ExpiresAt stays a raw string
 * with no date parsing here.
 */
data class MeUserDto(
    @SerializedName("UserId") val userId: Long? = null,
    @SerializedName("TenantId") val tenantId: Long? = null,
    @SerializedName("UserName") val userName: String? = null,
    @SerializedName("Email") val email: String? = null,
    @SerializedName("Role") val role: String? = null,
    @SerializedName("Permission") val permission: String? = null,
    @SerializedName("SetupStatus") val setupStatus: String? = null,
    @SerializedName("ThemePreference") val themePreference: String? = null,
    @SerializedName("PlanType") val planType: String? = null,
    @SerializedName("ExpiresAt") val expiresAt: String? = null
)
