/*
 * Turns raw phone strings into a plus-prefixed display form.
 */
package com.tellevio.whatsapphost.data.model

// ── General helpers ────────────────────────────────────────────────────────

fun formatPhoneDisplay(raw: String?): String {
    // Drops non-digits and leading zeros: "00965 1234-5678" gives 96512345678, which is shown as
    // "+965 1234 5678".
    val digits = (raw ?: "").filter { it.isDigit() }.trimStart('0')
    if (digits.isEmpty()) return ""
    // +965 XXXX XXXX  (11 digits)
    if (digits.length == 11 && digits.startsWith("965")) {
        val rest = digits.substring(3)
        return "+965 ${rest.substring(0, 4)} ${rest.substring(4)}"
    }
    return "+$digits"
}
