/*
 * Renders the conversation list from the view model's state flow. While account setup is pending
 * it shows a setup panel; otherwise it shows a search field, an account picker, all/unread chips
 * and a pull-to-refresh list. The number and unread filtering is done locally in
 * visibleConversations over the conversations already in state, while the search query is only
 * handed to the view model. Each row opens a chat route built by chatRoute from the conversation
 * id, phone, title, phoneNumberId and short tag. Settings and logout sit in the top bar, and
 * logout clears the whole back stack before showing login.
 */
package com.tellevio.whatsapphost.ui.conversations

import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ExitToApp
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Badge
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import com.tellevio.whatsapphost.data.model.ConversationDto
import com.tellevio.whatsapphost.data.model.PhoneNumberDto
import com.tellevio.whatsapphost.ui.common.ltr

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ConversationsScreen(navController: NavController) {
    val viewModel: ConversationsViewModel = viewModel()
    val state by viewModel.state.collectAsState()
    // loggingOut disables the logout button after the first tap, so a second logout can't start
    // while the callback is pending; nothing in this screen sets it back to false.
    var loggingOut by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("المحادثات") },
                actions = {
                    IconButton(onClick = { navController.navigate("settings") }) {
                        Icon(Icons.Filled.Settings, contentDescription = "الإعدادات")
                    }
                    IconButton(
                        onClick = {
                            loggingOut = true
                            viewModel.logout {
                                // This runs inside the callback given to logout. popUpTo the
                                // graph's own id with inclusive true removes every destination, so
                                // Back from login can't return to conversations.
                                navController.navigate("login") {
                                    popUpTo(navController.graph.id) { inclusive = true }
                                }
                            }
                        },
                        enabled = !loggingOut,
                    ) {
                        Icon(Icons.Filled.ExitToApp, contentDescription = "تسجيل الخروج")
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding),
        ) {
            // While setup is pending the whole content area is replaced by the panel; its retry
            // button calls checkSetupStatus on the view model.
            if (state.setupPending) {
                SetupPanel(state.isCheckingSetup, state.setupError, viewModel::checkSetupStatus)
            } else {
                ConversationsContent(state, viewModel, navController)
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ConversationsContent(
    state: ConversationsUiState,
    viewModel: ConversationsViewModel,
    navController: NavController,
) {
    // The field shows state.query and hands each edit to onQueryChange; the query is not applied
    // in visibleConversations, so this file does no text matching itself.
    OutlinedTextField(
        value = state.query,
        onValueChange = viewModel::onQueryChange,
        label = { Text("بحث") },
        leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null) },
        singleLine = true,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp),
    )
    Row(
        modifier = Modifier.padding(horizontal = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weighted so the chips keep their size and a long number is ellipsized instead.
        NumberPicker(
            numbers = state.phoneNumbers,
            selectedId = state.selectedNumberId,
            onSelect = viewModel::selectNumber,
            modifier = Modifier.weight(1f, fill = false),
        )
        // The two chips behave as one choice: each is selected only when state.filter equals its
        // value, and tapping it sets that value.
        FilterChip(
            selected = state.filter == ConversationFilter.ALL,
            onClick = { viewModel.setFilter(ConversationFilter.ALL) },
            label = { Text("الكل") },
        )
        FilterChip(
            selected = state.filter == ConversationFilter.UNREAD,
            onClick = { viewModel.setFilter(ConversationFilter.UNREAD) },
            label = { Text("غير المقروءة") },
        )
    }
    // The error line sits above the list and only takes space when errorMessage is non-null.
    state.errorMessage?.let {
        Text(
            it,
            color = MaterialTheme.colorScheme.error,
            modifier = Modifier.padding(horizontal = 12.dp),
        )
    }

    // shown is recomputed from the full list on each recomposition, so changing the number or the
    // chip needs no reload here.
    val shown = visibleConversations(state)
    // Maps phoneNumberId to shortTag for the rows; if two numbers share an id, associate keeps the
    // last one.
    val tags = state.phoneNumbers.associate { it.phoneNumberId to it.shortTag }
    // The via label only helps when rows from several accounts are mixed. Example: no number
    // selected and 3 numbers gives true; a selected number, or a single number, gives false.
    val showVia = state.selectedNumberId == null && state.phoneNumbers.size >= 2
    PullToRefreshBox(
        isRefreshing = state.isRefreshing,
        onRefresh = viewModel::pullToRefresh,
        modifier = Modifier.fillMaxSize(),
    ) {
        // The empty state sits inside the list so the pull gesture still works on it.
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            items(shown) { c ->
                val tag = c.phoneNumberId?.let { tags[it] }.orEmpty()
                ConversationRow(
                    conversation = c,
                    viaTag = tag.takeIf { showVia && it.isNotEmpty() },
                    onOpen = { navController.navigate(chatRoute(c, tag)) },
                    onMarkUnread = { viewModel.markUnread(c) },
                )
            }
            // The text waits until loading ends, so an empty list during the first load shows the
            // spinner rather than the no-conversations message.
            if (shown.isEmpty() && !state.isLoading) {
                item {
                    Text(
                        "مفيش محادثات",
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .fillParentMaxWidth()
                            .padding(32.dp),
                    )
                }
            }
        }
        // The centre spinner covers only a load with nothing to show; when rows exist they stay
        // visible, and a pull refresh uses the box's own indicator.
        if (state.isLoading && shown.isEmpty()) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
        }
    }
}

/**
 * Shows the setup-pending message and an optional error. While isChecking is true the button is
 * disabled and shows a small spinner in place of its label, so checks can't overlap from this
 * button.
 */
@Composable
private fun SetupPanel(isChecking: Boolean, error: String?, onCheck: () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            "إعداد حساب واتساب لسه ما خلصش",
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center,
        )
        Text(
            "أول ما الإعداد يخلص هتظهر المحادثات هنا.",
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center,
        )
        error?.let { Text(it, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center) }
        Button(onClick = onCheck, enabled = !isChecking) {
            if (isChecking) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
            } else {
                Text("إعادة التحقق")
            }
        }
    }
}

/**
 * Dropdown for the account filter, where null means all accounts and any other value is a
 * phoneNumberId. Each item closes the menu before calling onSelect.
 */
@Composable
private fun NumberPicker(
    numbers: List<PhoneNumberDto>,
    selectedId: Long?,
    onSelect: (Long?) -> Unit,
    modifier: Modifier = Modifier,
) {
    var expanded by remember { mutableStateOf(false) }
    // A stored selection can briefly precede the loaded list; the id stands in until then.
    val label = if (selectedId == null) ALL_ACCOUNTS
    else numbers.firstOrNull { it.phoneNumberId == selectedId }?.let { ltr(it.formatted) } ?: selectedId.toString()
    // The caller's modifier lands on the Box, so the weight set in ConversationsContent bounds the
    // button. The label's own weight with fill false then lets long text ellipsize while the arrow
    // icon stays visible.
    Box(modifier = modifier) {
        OutlinedButton(onClick = { expanded = true }) {
            Text(
                label,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f, fill = false),
            )
            Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // The all-accounts item always comes first and sends null.
            DropdownMenuItem(
                text = { Text(ALL_ACCOUNTS) },
                onClick = {
                    expanded = false
                    onSelect(null)
                },
            )
            numbers.forEach { number ->
                DropdownMenuItem(
                    text = {
                        Column {
                            Text(ltr(number.formatted))
                            // verifiedName adds a second line only when it is non-null and not
                            // blank.
                            number.verifiedName?.takeIf { it.isNotBlank() }?.let {
                                Text(it, style = MaterialTheme.typography.bodySmall)
                            }
                        }
                    },
                    onClick = {
                        expanded = false
                        onSelect(number.phoneNumberId)
                    },
                )
            }
        }
    }
}

/**
 * Draws one conversation. A null unreadCount counts as zero; above zero the title turns bold and a
 * badge shows the count. The row body opens the chat, and the overflow menu offers mark-as-unread.
 */
@Composable
private fun ConversationRow(
    conversation: ConversationDto,
    viaTag: String?,
    onOpen: () -> Unit,
    onMarkUnread: () -> Unit,
) {
    // menuOpen is remembered per row, so opening one row's menu leaves the others closed.
    var menuOpen by remember { mutableStateOf(false) }
    val unread = conversation.unreadCount ?: 0
    ListItem(
        headlineContent = {
            Text(
                conversation.getTitle(),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                fontWeight = if (unread > 0) FontWeight.Bold else null,
            )
        },
        supportingContent = {
            Text(lastMessagePreview(conversation), maxLines = 1, overflow = TextOverflow.Ellipsis)
        },
        trailingContent = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // viaTag is null unless the caller decided the label is useful, so no empty via
                // text is drawn.
                viaTag?.let { Text("via $it", style = MaterialTheme.typography.labelSmall) }
                if (unread > 0) Badge { Text(unread.toString()) }
                Box {
                    IconButton(onClick = { menuOpen = true }) {
                        Icon(Icons.Filled.MoreVert, contentDescription = "خيارات")
                    }
                    DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                        DropdownMenuItem(
                            text = { Text("تعليم كغير مقروءة") },
                            onClick = {
                                menuOpen = false
                                onMarkUnread()
                            },
                        )
                    }
                }
            }
        },
        modifier = Modifier.clickable(onClick = onOpen),
    )
    HorizontalDivider()
}

/**
 * The same text serves as the picker's button label for a null selection and as its first menu
 * item.
 */
private const val ALL_ACCOUNTS = "All Accounts"

/**
 * Keeps a conversation only if both tests pass: no number is selected or its phoneNumberId
 * matches, and the filter isn't UNREAD or its unread count (null as 0) is above zero. Example:
 * selected 7 with UNREAD drops a conversation on 7 whose unreadCount is null and keeps one on 7
 * with 2.
 */
private fun visibleConversations(state: ConversationsUiState): List<ConversationDto> =
    state.conversations.filter { c ->
        (state.selectedNumberId == null || c.phoneNumberId == state.selectedNumberId) &&
            (state.filter != ConversationFilter.UNREAD || (c.unreadCount ?: 0) > 0)
    }

// Media messages can carry a URL in their text, so their type label is shown instead.
private fun lastMessagePreview(c: ConversationDto): String = when (c.lastMessageType) {
    "image" -> "📷 صورة"
    "video" -> "🎥 فيديو"
    "audio" -> "🎤 رسالة صوتية"
    "document" -> "📄 ملف"
    "sticker" -> "ملصق"
    else -> c.lastMessageText.orEmpty()
}

// Navigation can't match an empty path segment, so each one falls back to the other value.
private fun chatRoute(c: ConversationDto, shortTag: String): String {
    val title = c.getTitle()
    // Phone falls back to the title and then to a single space, so this segment is never empty.
    // Example: phone null and blank title gives a space.
    val phone = c.phone.orEmpty().ifBlank { title }.ifBlank { " " }
    // Both path values are URI-encoded so slashes or spaces can't split the route, and the title
    // falls back to the phone. Example: conversationId 12, phone null, title "Shop", tag "A" gives
    // chat/12/Shop/Shop?phoneNumberId=&via=A, the null id becoming an empty query value.
    return "chat/${c.conversationId}/${Uri.encode(phone)}/${Uri.encode(title.ifBlank { phone })}" +
        "?phoneNumberId=${c.phoneNumberId ?: ""}&via=${Uri.encode(shortTag)}"
}
