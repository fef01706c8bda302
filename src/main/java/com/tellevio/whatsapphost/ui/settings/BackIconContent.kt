/*
 * Returns a composable lambda for a top bar's navigation slot that shows a back arrow and calls
 * onBack when tapped.
 */
package com.tellevio.whatsapphost.ui.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

// Navigation icon for the settings top bar.
internal fun BackIconContent(onBack: () -> Unit): @Composable () -> Unit = {
    IconButton(onClick = onBack) {
        Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = "Back")
    }
}
