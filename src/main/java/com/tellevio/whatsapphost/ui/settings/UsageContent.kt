/*
 * Returns a lambda that, inside a card's ColumnScope, shows user and storage usage from the
 * settings state, each as a text line plus a progress bar. Missing usage data falls back to zero.
 */
package com.tellevio.whatsapphost.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Card content showing user and storage usage against their limits.
internal fun UsageContent(state: State<SettingsUiState>): @Composable ColumnScope.() -> Unit = {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text("الاستهلاك", style = MaterialTheme.typography.titleMedium)
        val usage = state.value.usage
        val current = usage?.users?.current ?: 0
        val max = usage?.users?.max ?: 0
        // A max of 0 gives a ratio of 0 rather than a division by zero; 3 of 10 users gives 0.3.
        val ratioUsers = if (max > 0) current.toFloat() / max else 0f
        // A max of 0 is shown as a dash rather than as 0.
        Text("المستخدمين: $current / ${if (max > 0) max else "-"}")
        // Clamping keeps an over-limit ratio, such as 12 of 10 giving 1.2, at a full bar.
        LinearProgressIndicator(progress = { ratioUsers.coerceIn(0f, 1f) }, modifier = Modifier.fillMaxWidth())

        Spacer(Modifier.height(4.dp))
        val used = usage?.storage?.usedGB ?: 0.0
        val quota = usage?.storage?.quotaGB ?: 0.0
        val ratioStorage = if (quota > 0) (used / quota).toFloat() else 0f
        // Used storage gets two decimals and the quota none, so 1.5 of 10.0 prints as 1.50 / 10 in
        // the default locale.
        Text("المساحة: ${String.format("%.2f", used)} / ${String.format("%.0f", quota)} جيجا")
        LinearProgressIndicator(progress = { ratioStorage.coerceIn(0f, 1f) }, modifier = Modifier.fillMaxWidth())
    }
}
