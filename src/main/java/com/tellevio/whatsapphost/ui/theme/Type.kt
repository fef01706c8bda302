/*
 * Material 3's default type scale, with no style overridden.
 */
package com.tellevio.whatsapphost.ui.theme

import androidx.compose.material3.Typography

val Typography = Typography()
