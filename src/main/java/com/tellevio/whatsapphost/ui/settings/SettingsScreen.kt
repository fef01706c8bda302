/*
 * Builds the settings screen from SettingsViewModel's state: account and usage cards, theme
 * choice, update check, password change and, for admins only, team, audit log and subscription
 * cancel. stateHolder, the State object itself, is handed to the card contents so they read the
 * current value themselves, while state is this composable's snapshot. showCancelDialog is shared:
 * AdminCardContent sets it to open the dialog, and the dialog at the end passes the same object to
 * its dismiss and confirm actions.
 */
package com.tellevio.whatsapphost.ui.settings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.tellevio.whatsapphost.ui.common.RadioOptionRow
import com.tellevio.whatsapphost.ui.update.openApkDownload

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsScreen(navController: NavController) {
    val viewModel: SettingsViewModel = viewModel()
    val stateHolder = viewModel.state.collectAsState()
    val state = stateHolder.value
    val context = LocalContext.current
    // AdminCardContent keeps the first instance it sees, so this must stay the same object.
    val showCancelDialog = remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("الإعدادات") },
                navigationIcon = BackIconContent { navController.popBackStack() },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            state.error?.let {
                Text(text = it, color = MaterialTheme.colorScheme.error)
            }
            // The spinner is drawn above the cards without hiding them, so the cards show whatever
            // state they already hold while loading.
            if (state.isLoading) {
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
            }

            Card(modifier = Modifier.fillMaxWidth(), content = AccountInfoContent(stateHolder))
            Card(modifier = Modifier.fillMaxWidth(), content = UsageContent(stateHolder))

            Card(modifier = Modifier.fillMaxWidth()) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                ) {
                    Text("المظهر", style = MaterialTheme.typography.titleMedium)
                    // Each setter object forwards its string to setTheme. Each row passes the same
                    // literal its selected check compares with themePreference, so the stored
                    // values must be exactly system, light and dark for a row to appear selected.
                    val setSystem = SystemThemeSetter(viewModel)
                    val setLight = LightThemeSetter(viewModel)
                    val setDark = DarkThemeSetter(viewModel)
                    RadioOptionRow("حسب النظام", state.themePreference == "system") { setSystem("system") }
                    RadioOptionRow("فاتح", state.themePreference == "light") { setLight("light") }
                    RadioOptionRow("داكن", state.themePreference == "dark") { setDark("dark") }
                    state.themeMessage?.let {
                        Text(text = it, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }

            Card(modifier = Modifier.fillMaxWidth()) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    Text("تحديث التطبيق", style = MaterialTheme.typography.titleMedium)
                    // Disabled while isCheckingUpdate is true, so a second check can't start from
                    // here; during the check a small spinner precedes the label.
                    Button(
                        onClick = { viewModel.checkForUpdate() },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !state.isCheckingUpdate,
                    ) {
                        if (state.isCheckingUpdate) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(16.dp),
                                strokeWidth = 2.dp,
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                        }
                        Text("التحقق من التحديثات")
                    }
                    state.updateMessage?.let { Text(it) }
                    // The download button exists only while availableUpdate is non-null and hands
                    // its downloadUrl to openApkDownload with the current context.
                    state.availableUpdate?.let { release ->
                        Text("إصدار جديد متاح: ${release.label}")
                        Button(
                            onClick = { openApkDownload(context, release.downloadUrl) },
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("تحميل التحديث") }
                    }
                }
            }

            Card(modifier = Modifier.fillMaxWidth()) {
                // The password card gets the view model for actions and the state holder for
                // reading current values.
                PasswordCardContent(viewModel, stateHolder)
            }

            // The admin card, and with it the only way to open the cancel dialog, is shown only
            // when isAdmin is true.
            if (state.isAdmin) {
                Card(modifier = Modifier.fillMaxWidth()) {
                    AdminCardContent(
                        onOpenTeam = { navController.navigate("team") },
                        onOpenAuditLog = { navController.navigate("audit_log") },
                        state = stateHolder,
                        showCancelDialog = showCancelDialog,
                    )
                }
            }
        }
    }

    // The dialog is composed while showCancelDialog is true. Outside taps, back presses and the
    // back button all use DismissCancelDialogAction, and confirm uses CancelSubscriptionAction,
    // each given this same state object.
    if (showCancelDialog.value) {
        AlertDialog(
            onDismissRequest = DismissCancelDialogAction(showCancelDialog),
            title = { Text("إلغاء الاشتراك") },
            text = { Text("متأكد إنك عايز تلغي الاشتراك؟ هيفضل شغّال لحد نهاية المدة.") },
            confirmButton = {
                TextButton(onClick = CancelSubscriptionAction(viewModel, showCancelDialog)) {
                    Text("تأكيد الإلغاء")
                }
            },
            dismissButton = {
                TextButton(onClick = DismissCancelDialogAction(showCancelDialog)) {
                    Text("رجوع")
                }
            },
        )
    }
}
