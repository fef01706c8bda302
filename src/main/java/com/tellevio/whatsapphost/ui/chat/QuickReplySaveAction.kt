/*
 * Save callback that reads the title and content states at click time.
 */
package com.tellevio.whatsapphost.ui.chat

import androidx.compose.runtime.MutableState

internal class QuickReplySaveAction(
    private val onSave: (String, String) -> Unit,
    private val title: MutableState<String>,
    private val content: MutableState<String>
) : () -> Unit {
    /**
     * Both are trimmed before reaching onSave, but the states keep their untrimmed text.
     */
    override fun invoke() = onSave(
        title.value.trim(),
        content.value.trim()
    )
}
