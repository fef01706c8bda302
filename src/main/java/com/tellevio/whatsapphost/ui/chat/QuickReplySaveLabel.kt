/*
 * Button row content for saving: a small spinner while a save is in progress, otherwise a fixed
 * text label.
 */
package com.tellevio.whatsapphost.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class QuickReplySaveLabel(
    private val isSaving: Boolean
) {
    @Composable
    operator fun RowScope.invoke() {
        // isSaving is a plain constructor value, so the label changes only when a new instance is
        // built with a new flag.
        if (isSaving) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                strokeWidth = 2.dp
            )
        } else {
            Text("حفظ")
        }
    }
}
