/*
 * Renders the company team screen as one scrolling list: a dismissible error row, a form for
 * adding a member, a spinner during the first load, then one card per member. TeamScreen collects
 * TeamViewModel's state once and passes the same State holder down to the add form. The form's
 * fields and radio rows read their values from that state and send edits back through callback
 * objects built around the view model. Member cards call the view model directly for status,
 * permission and delete actions. The state's actingOnId marks the member whose action is in
 * progress, and that card's buttons stay disabled until it changes.
 */
package com.tellevio.whatsapphost.ui.team

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.tellevio.whatsapphost.data.model.TeamMemberDto
import com.tellevio.whatsapphost.ui.common.RadioOptionRow

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TeamScreen(navController: NavController) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so every
    // recomposition reuses one TeamViewModel instead of creating a new one.
    val viewModel: TeamViewModel = viewModel()
    // The State holder is kept beside its value so that child composables can read it themselves;
    // reading .value there ties their recomposition to that read.
    val stateHolder = viewModel.state.collectAsState()
    val state = stateHolder.value

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("فريق الشركة") },
                navigationIcon = { BackButton { navController.popBackStack() } },
            )
        },
    ) { padding ->
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The row exists only while errorMessage is non-null, and its own button calls
            // dismissError to remove it.
            state.errorMessage?.let { message ->
                item {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // weight(1f) gives the message the width the dismiss button leaves, so a
                        // long message wraps instead of pushing the button off the row.
                        Text(
                            text = message,
                            color = MaterialTheme.colorScheme.error,
                            modifier = Modifier.weight(1f),
                        )
                        TextButton(onClick = { viewModel.dismissError() }) { Text("إخفاء") }
                    }
                }
            }
            item { AddMemberCard(viewModel, stateHolder) }
            // The spinner needs both conditions: with isLoading true and 3 members already listed,
            // there is no spinner and the existing cards stay in view during the reload.
            if (state.isLoading && state.members.isEmpty()) {
                item {
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator()
                    }
                }
            }
            // Cards are keyed by userId, so each card's remembered menu flag follows its member
            // when the list changes; LazyColumn throws if two members share a userId.
            items(state.members, key = { it.userId }) { member ->
                MemberCard(
                    member = member,
                    busy = state.actingOnId == member.userId,
                    viewModel = viewModel,
                )
            }
        }
    }
}

@Composable
private fun AddMemberCard(viewModel: TeamViewModel, stateHolder: State<TeamUiState>) {
    val state = stateHolder.value
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Text("إضافة عضو جديد", style = MaterialTheme.typography.titleMedium)
            OutlinedTextField(
                value = state.newName,
                onValueChange = NameChanged(viewModel),
                label = { Text("الاسم") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = state.newEmail,
                onValueChange = EmailChanged(viewModel),
                label = { Text("الإيميل") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = state.newPassword,
                onValueChange = PasswordChanged(viewModel),
                label = { Text("الباسورد") },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // The permission is a plain string: "full" and "read_only" select these two rows, and
            // any other value leaves both unselected.
            RadioOptionRow(
                label = "كامل الصلاحيات",
                selected = state.newPermission == "full",
                onSelect = SelectFullPermission(viewModel),
            )
            RadioOptionRow(
                label = "قراءة فقط",
                selected = state.newPermission == "read_only",
                onSelect = SelectReadOnlyPermission(viewModel),
            )
            // addError belongs to this form and is shown inside it, apart from the screen-level
            // errorMessage row above the list.
            state.addError?.let {
                Text(text = it, color = MaterialTheme.colorScheme.error)
            }
            // Disabled while isAdding is true, so a second tap cannot start another add before the
            // first one finishes.
            Button(
                onClick = AddMemberAction(viewModel),
                enabled = !state.isAdding,
                modifier = Modifier.fillMaxWidth(),
            ) { AddMemberLabel(stateHolder) }
        }
    }
}

@Composable
private fun MemberCard(member: TeamMemberDto, busy: Boolean, viewModel: TeamViewModel) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // A null userName shows "-", while a null email drops that line entirely.
            Text(member.userName ?: "-", style = MaterialTheme.typography.titleMedium)
            member.email?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(
                    text = if (member.isAdmin) "أدمن" else "عضو",
                    style = MaterialTheme.typography.labelMedium,
                    color = MaterialTheme.colorScheme.primary,
                )
                // The inactive label appears only when isActive is false; active members show the
                // role label alone.
                if (!member.isActive) {
                    Text(
                        text = "معطّل",
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.error,
                    )
                }
            }
            // Admins can't be deactivated, re-permissioned or deleted from here.
            if (!member.isAdmin) {
                // Because remember runs inside a keyed item, each member card has its own menu
                // flag, starting closed.
                val expanded = remember { mutableStateOf(false) }
                Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Narrower padding than the default keeps all three actions on one line.
                    OutlinedButton(
                        onClick = { viewModel.toggleStatus(member) },
                        enabled = !busy,
                        contentPadding = ButtonDefaults.TextButtonContentPadding,
                    ) { MemberStatusLabel(member) }
                    Box {
                        // Opening and dismissing the menu both go through this card's expanded
                        // flag, and the same flag is handed to PermissionMenuContent.
                        TextButton(onClick = ShowPermissionMenu(expanded), enabled = !busy) {
                            PermissionLabel(member)
                        }
                        DropdownMenu(
                            expanded = expanded.value,
                            onDismissRequest = HidePermissionMenu(expanded),
                        ) {
                            // The lambda captures this card's member, so the chosen value is
                            // passed to changePermission for the member whose menu was opened.
                            PermissionMenuContent({ viewModel.changePermission(member, it) }, expanded)
                        }
                    }
                    TextButton(
                        onClick = { viewModel.deleteMember(member) },
                        enabled = !busy,
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = MaterialTheme.colorScheme.error,
                        ),
                    ) { Text("حذف") }
                    // busy holds only for the card whose userId equals actingOnId, so at most one
                    // card shows this spinner with its three buttons disabled.
                    if (busy) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            strokeWidth = 2.dp,
                        )
                    }
                }
            }
        }
    }
}
