/*
 * Send callback that hands the entered template variable values to onSend.
 */
package com.tellevio.whatsapphost.ui.chat

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class TemplateSendAction(
    private val onSend: (List<String>) -> Unit,
    private val variableValues: SnapshotStateList<String>
) : () -> Unit {
    /**
     * toList makes a copy, so later edits to the state list do not change what was sent.
     */
    override fun invoke() = onSend(variableValues.toList())
}
