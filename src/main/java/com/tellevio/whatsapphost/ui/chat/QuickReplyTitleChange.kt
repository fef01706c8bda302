/*
 * Text field callback that stores every edit in the shared title state.
 */
package com.tellevio.whatsapphost.ui.chat

import androidx.compose.runtime.MutableState

internal class QuickReplyTitleChange(
    private val title: MutableState<String>
) : (String) -> Unit {
    override fun invoke(value: String) {
        title.value = value
    }
}
