/*
 * Shows the current error from the ChatUiState held in Compose State as a Text.
 */
package com.tellevio.whatsapphost.ui.chat

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

internal class ChatScreenErrorText(
    private val state: State<ChatUiState>
) {
    @Composable
    operator fun invoke() {
        // A null error becomes an empty string, so the Text stays in place.
        Text(state.value.error ?: "")
    }
}
