package com.tellevio.whatsapphost.data.model

/** Theme update request. */
data class ThemeRequest(val theme: String)
