package com.tellevio.whatsapphost.ui.theme

import androidx.compose.ui.graphics.Color

// Brand-leaning palette: WhatsApp greens back the Material scheme.
val WaGreen = Color(0xFF25D366)
/**
 * The light and dark schemes give these three shades different roles.
 */
val WaGreenDark = Color(0xFF128C7E)
val WaTeal = Color(0xFF075E54)
