/*
 * Text field callback that writes edits into one fixed slot of the variable list.
 */
package com.tellevio.whatsapphost.ui.chat

import androidx.compose.runtime.snapshots.SnapshotStateList

internal class TemplateVariableChange(
    private val variableValues: SnapshotStateList<String>,
    private val index: Int
) : (String) -> Unit {
    override fun invoke(value: String) {
        // The index must already exist, because set does not grow the list.
        variableValues[index] = value
    }
}
