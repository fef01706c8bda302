package com.tellevio.whatsapphost.ui.team

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * Back icon button; onBack is passed straight through as the click handler.
 */
@Composable
internal fun BackButton(onBack: () -> Unit) {
    IconButton(
        onClick = onBack,
        content = `ComposableSingletons$TeamScreenKt`.lambda_2
    )
}
