/*
 * Builds a lambda that, when run inside a card's ColumnScope, draws a padded column of account
 * details taken from the settings state. Each value is read through state.value, so a change to
 * SettingsUiState recomposes the rows.
 */
package com.tellevio.whatsapphost.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Card content listing the account details.
internal fun AccountInfoContent(state: State<SettingsUiState>): @Composable ColumnScope.() -> Unit = {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Text("بيانات الحساب", style = MaterialTheme.typography.titleMedium)
        // A null account is not skipped: each of these rows still appears and receives null.
        InfoRow("الشركة", state.value.account?.tenantName)
        InfoRow("اسم حساب واتساب", state.value.account?.accountName)
        InfoRow("الرقم", state.value.account?.displayPhoneNumber)
        // Unlike the rows above, this row is left out entirely when the account is null or the
        // rating is null or blank.
        if (!state.value.account?.qualityRating.isNullOrBlank()) {
            InfoRow("تقييم الجودة", state.value.account?.qualityRating)
        }
    }
}
