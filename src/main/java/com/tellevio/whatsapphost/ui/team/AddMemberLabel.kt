/*
 * Fills the add-member button: a small spinner while an add is in progress, otherwise the Arabic
 * label text.
 */
package com.tellevio.whatsapphost.ui.team

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.AddMemberLabel(state: State<TeamUiState>) {
    // The state is read on each recomposition, so the content switches as soon as isAdding
    // changes.
    if (state.value.isAdding) {
        CircularProgressIndicator(
            modifier = Modifier.size(20.dp),
            strokeWidth = 2.dp
        )
    } else {
        Text("إضافة العضو")
    }
}
