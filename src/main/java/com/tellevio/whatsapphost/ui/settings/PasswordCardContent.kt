/*
 * Renders a password-change form that keeps no state of its own: every value comes from the
 * supplied SettingsUiState, and every edit or click goes to SettingsViewModel. Typed text reaches
 * onCurrentPasswordChange or onNewPasswordChange, and the field shows it only after the view model
 * writes it back into state. After changePassword, isChangingPassword swaps the button label for a
 * spinner, and passwordMessage with passwordSuccess drives the feedback line.
 */
package com.tellevio.whatsapphost.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp

@Composable
fun PasswordCardContent(
    viewModel: SettingsViewModel,
    state: State<SettingsUiState>
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text("تغيير الباسورد", style = MaterialTheme.typography.titleMedium)

        // The field is controlled, so typing seems to do nothing unless the view model stores the
        // text. Input is masked and kept to a single line.
        OutlinedTextField(
            value = state.value.currentPassword,
            onValueChange = viewModel::onCurrentPasswordChange,
            label = { Text("الباسورد الحالي") },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
        OutlinedTextField(
            value = state.value.newPassword,
            onValueChange = viewModel::onNewPasswordChange,
            label = { Text("الباسورد الجديد") },
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )

        // Nothing is shown while passwordMessage is null; passwordSuccess picks the primary color
        // over the error color.
        state.value.passwordMessage?.let {
            Text(
                it,
                color = if (state.value.passwordSuccess) MaterialTheme.colorScheme.primary
                else MaterialTheme.colorScheme.error
            )
        }

        // Enabled only when idle and both fields hold non-whitespace text. For example, "  " in
        // either field keeps it disabled, and repeat taps are blocked while a change runs.
        Button(
            onClick = viewModel::changePassword,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.value.isChangingPassword &&
                    state.value.currentPassword.isNotBlank() &&
                    state.value.newPassword.isNotBlank()
        ) {
            // A 20dp spinner fits inside the button while the request is in flight.
            if (state.value.isChangingPassword) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    strokeWidth = 2.dp
                )
            } else {
                Text("تغيير الباسورد")
            }
        }
    }
}
