/*
 * Shows the label for one template variable in double-brace form.
 */
package com.tellevio.whatsapphost.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class TemplateVariableLabel(
    private val index: Int
) {
    @Composable
    operator fun invoke() {
        // The index is zero-based, so index 0 shows {{1}}.
        Text("المتغيّر {{${index + 1}}}")
    }
}
