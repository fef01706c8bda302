/*
 * Phone number record decoded by Gson, with display strings recomputed on each access.
 */
package com.tellevio.whatsapphost.data.model

import com.google.gson.annotations.SerializedName

// ── Phone Numbers ──────────────────────────────────────────────────────────

data class PhoneNumberDto(
    @SerializedName("PhoneNumberId")   val phoneNumberId: Long,
    @SerializedName("DisplayPhoneNumber") val displayPhoneNumber: String? = null,
    @SerializedName("VerifiedName")    val verifiedName: String? = null,
    @SerializedName("QualityRating")   val qualityRating: String? = null,
    @SerializedName("IsDefault")       val isDefault: Boolean = false,
) {
    /**
     * Empty if the number is null or has no nonzero digits.
     */
    val formatted: String get() = formatPhoneDisplay(displayPhoneNumber)
    /**
     * Last four digits, e.g. "+965 1234 5678" gives "5678".
     */
    val shortTag: String get() = formatted.filter { it.isDigit() }.takeLast(4)
}
