/*
 * Renders the admin block of the settings card: a title, two full-width buttons that pass clicks
 * to the caller's onOpenTeam and onOpenAuditLog callbacks, a divider, an optional cancel-result
 * message and an error-coloured cancel button. It reads SettingsUiState through the given State,
 * so it recomposes when cancelResultMessage or isCancelling change. The cancel button only sets
 * showCancelDialog to true; showing the dialog and cancelling are left to the holder of that
 * MutableState.
 */
package com.tellevio.whatsapphost.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Admin section shown inside the settings card.
@Composable
internal fun ColumnScope.AdminCardContent(
    onOpenTeam: () -> Unit,
    onOpenAuditLog: () -> Unit,
    state: State<SettingsUiState>,
    showCancelDialog: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = "إدارة الحساب (أدمن)",
            style = MaterialTheme.typography.titleMedium,
        )
        OutlinedButton(
            onClick = onOpenTeam,
            modifier = Modifier.fillMaxWidth(),
        ) { Text("فريق الشركة") }
        OutlinedButton(
            onClick = onOpenAuditLog,
            modifier = Modifier.fillMaxWidth(),
        ) { Text("سجل الأحداث") }

        HorizontalDivider()

        // The message appears only when it is non-null; the elvis fallback covers the second read
        // of the value.
        if (state.value.cancelResultMessage != null) {
            Text(
                text = state.value.cancelResultMessage ?: "",
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // remember keeps one lambda across recompositions, bound to the first showCancelDialog
        // passed in.
        val openCancelDialog = remember { { showCancelDialog.value = true } }
        OutlinedButton(
            onClick = openCancelDialog,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.value.isCancelling,
            colors = ButtonDefaults.outlinedButtonColors(
                contentColor = MaterialTheme.colorScheme.error,
            ),
        ) { Text(text = "إلغاء الاشتراك نهائيًا") }
    }
}
