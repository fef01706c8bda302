/*
 * Renders an icon button with a back arrow that calls the given callback when tapped; the content
 * description gives the icon an accessibility label.
 */
package com.tellevio.whatsapphost.ui.team

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

@Composable
internal fun BackButton(onBack: () -> Unit) {
    IconButton(
        onClick = onBack,
        content = { Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = "Back") }
    )
}
