/*
 * Holds one account's details; each SerializedName maps a capitalized JSON key to its property,
 * and each field stays null when that key is missing.
 */
package com.tellevio.whatsapphost.data.model

import com.google.gson.annotations.SerializedName

data class AccountDto(
    @SerializedName("TenantName")
    val tenantName: String? = null,

    @SerializedName("AccountName")
    val accountName: String? = null,

    @SerializedName("DisplayPhoneNumber")
    val displayPhoneNumber: String? = null,

    @SerializedName("VerifiedName")
    val verifiedName: String? = null,

    @SerializedName("QualityRating")
    val qualityRating: String? = null
)
