/*
 * Text field callback that writes every edit straight into the shared content state.
 */
package com.tellevio.whatsapphost.ui.chat

import androidx.compose.runtime.MutableState

internal class QuickReplyContentChange(
    private val content: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        content.value = value
    }
}
