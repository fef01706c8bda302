package com.tellevio.whatsapphost.ui.common

import androidx.core.text.BidiFormatter
import androidx.core.text.TextDirectionHeuristicsCompat

/** Wrap text as LTR. */
fun ltr(text: String): String =
    BidiFormatter.getInstance().unicodeWrap(text, TextDirectionHeuristicsCompat.LTR)
