/*
 * Picks a Material 3 color scheme from the device and the app's green palette, then wraps
 * composable content in MaterialTheme with that scheme and the shared Typography.
 */
package com.tellevio.whatsapphost.ui.theme

import android.os.Build
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext

private val LightColors = lightColorScheme(
    primary = WaTeal,
    secondary = WaGreen,
    tertiary = WaGreenDark,
)

/**
 * Dark mode makes the brighter WaGreen primary, while the light scheme uses the deeper WaTeal.
 */
private val DarkColors = darkColorScheme(
    primary = WaGreen,
    secondary = WaGreenDark,
    tertiary = WaTeal,
)

@Composable
fun WhatsAppHostTheme(darkTheme: Boolean = isSystemInDarkTheme(), dynamicColor: Boolean = true, content: @Composable () -> Unit) {
    // Branch order matters: on API 31 (S) or newer with dynamicColor true, the wallpaper-based
    // scheme wins and darkTheme only picks its variant; otherwise darkTheme chooses a fixed
    // palette.
    val colorScheme = when {
        dynamicColor && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
            val context = LocalContext.current
            if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
        }
        darkTheme -> DarkColors
        else -> LightColors
    }
    MaterialTheme(colorScheme = colorScheme, typography = Typography, content = content)
}
