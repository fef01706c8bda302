/*
 * Renders one conversation: messages in a scrolling list, a composer for users who may send, and
 * bottom sheets for quick replies and message templates. All data and actions live in
 * ChatViewModel. The screen collects its ChatUiState, calls start once per conversation id with
 * the navigation arguments, and passes each click to a view-model method. Effects keyed on the
 * message count and on openMediaFile turn state changes into scrolling and into launching a viewer
 * app. Dialog and sheet visibility are flags in that state, so closing them also goes through the
 * view model.
 */
package com.tellevio.whatsapphost.ui.chat

import android.content.ActivityNotFoundException
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.tellevio.whatsapphost.data.model.MessageDto
import com.tellevio.whatsapphost.data.model.MessageTemplateDto
import com.tellevio.whatsapphost.data.model.QuickReplyDto
import com.tellevio.whatsapphost.di.ServiceLocator
import com.tellevio.whatsapphost.ui.common.ltr

// Captures the HH:mm part of an ISO-like timestamp ("2026-12-10T09:05:00Z" gives "09:05").
private val ISO_TIME_REGEX = Regex("""^\d{4}-\d{2}-\d{2}[T ](\d{2}:\d{2})""")

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChatScreen(navController: NavController) {
    // The arguments are read once from the entry current at first composition and remembered;
    // missing ones fall back to 0 or empty strings.
    val args = remember { navController.currentBackStackEntry?.arguments }
    // Bundle.getInt already gives 0 for a missing key; the elvis covers a null bundle.
    val conversationId = args?.getInt("conversationId") ?: 0
    val phone = args?.getString("phone").orEmpty()
    val title = args?.getString("title").orEmpty()
    // An empty or non-numeric phoneNumberId becomes null; for example, "42" gives 42L and "abc"
    // gives null.
    val phoneNumberId = args?.getString("phoneNumberId").orEmpty()
        .let { if (it.isEmpty()) null else it.toLongOrNull() }
    val via = args?.getString("via").orEmpty()

    // The view model is scoped to the current LocalViewModelStoreOwner, so it outlives
    // recomposition.
    val viewModel: ChatViewModel = viewModel()
    // The State holder is kept as well as its value, because ChatScreenErrorText receives the
    // holder rather than a snapshot.
    val stateHolder = viewModel.state.collectAsState()
    val state = stateHolder.value
    val context = LocalContext.current
    val listState = rememberLazyListState()

    // Keyed on conversationId, so start runs again only if the id changes while this screen stays
    // composed.
    LaunchedEffect(conversationId) {
        viewModel.start(conversationId.toLong(), phone, phoneNumberId)
    }

    val messageCount = state.messages.size
    // Keyed on the count rather than the list, so the scroll fires when messages are added or
    // removed but not when a message is updated in place, such as a status change.
    LaunchedEffect(messageCount) {
        if (messageCount == 0) return@LaunchedEffect
        // Before the list's first layout there is nothing to animate from, so jump instead.
        if (listState.layoutInfo.totalItemsCount == 0) {
            // With 5 messages this targets index 4, the last item.
            listState.scrollToItem(messageCount - 1)
        } else {
            listState.animateScrollToItem(messageCount - 1)
        }
    }

    // Reacts to each new openMediaFile, and a null key returns at once. consumeFileToOpen is
    // called after every attempt, whether or not it opened anything, because both failures are
    // caught above it.
    LaunchedEffect(state.openMediaFile) {
        val media = state.openMediaFile ?: return@LaunchedEffect
        try {
            // The authority is the package name plus ".fileprovider"; it has to match a
            // FileProvider declared for the app whose paths cover the file's directory.
            val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", media.file)
            val intent = Intent(Intent.ACTION_VIEW)
                .setDataAndType(uri, media.mimeType)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, "مفيش تطبيق يفتح الملف ده", Toast.LENGTH_SHORT).show()
        } catch (e: IllegalArgumentException) {
            // getUriForFile throws this when the file lies outside the provider's configured paths.
            Toast.makeText(context, "تعذر فتح الملف", Toast.LENGTH_SHORT).show()
        }
        viewModel.consumeFileToOpen()
    }

    // GetContent returns null when the user backs out of the picker, and in that case nothing is
    // sent.
    val pickFile = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) viewModel.sendMedia(uri)
    }

    // consumeWindowInsets marks the Scaffold's insets as used, so imePadding adds only the part of
    // the keyboard height beyond them and the composer stays above the keyboard without double
    // padding.
    Scaffold(
        topBar = {
            TopAppBar(
                title = {
                    Column {
                        Text(text = title, maxLines = 1, overflow = TextOverflow.Ellipsis)
                        // A blank via adds nothing; otherwise " · via " and its value follow the
                        // phone text.
                        Text(
                            text = ltr(phone) + if (via.isNotBlank()) " · via $via" else "",
                            style = MaterialTheme.typography.bodySmall,
                            maxLines = 1,
                        )
                    }
                },
                navigationIcon = {
                    IconButton(onClick = { navController.popBackStack() }) {
                        Icon(imageVector = Icons.Filled.ArrowBack, contentDescription = "رجوع")
                    }
                },
                actions = {
                    IconButton(onClick = viewModel::openQuickReplies) {
                        Icon(imageVector = Icons.Filled.List, contentDescription = "الردود الجاهزة")
                    }
                    IconButton(onClick = viewModel::openTemplatePanel) {
                        Icon(imageVector = Icons.Filled.Email, contentDescription = "القوالب")
                    }
                },
            )
        },
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .consumeWindowInsets(padding)
                .imePadding(),
        ) {
            // The banner appears only while state.error is set, and its one control is the
            // dismissError button.
            if (state.error != null) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(modifier = Modifier.weight(1f)) {
                        CompositionLocalProvider(LocalContentColor provides MaterialTheme.colorScheme.error) {
                            // ChatScreenErrorText(stateHolder) yields a composable function, which
                            // the trailing () calls inside the error-coloured content provider.
                            ChatScreenErrorText(stateHolder)()
                        }
                    }
                    TextButton(onClick = viewModel::dismissError) { Text("إخفاء") }
                }
            }

            // The list takes all the height left between the error banner and the composer.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // The spinner shows only while loading with no messages; once messages exist,
                // later loads keep the list visible.
                if (state.isLoading && state.messages.isEmpty()) {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
                } else {
                    LazyColumn(
                        state = listState,
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(horizontal = 8.dp, vertical = 8.dp),
                        verticalArrangement = Arrangement.spacedBy(6.dp),
                    ) {
                        // A message shows its download spinner only while its id equals
                        // downloadingMessageId.
                        items(state.messages) { message ->
                            MessageBubble(
                                message = message,
                                isDownloading = state.downloadingMessageId == message.messageId,
                                onDownload = { viewModel.downloadAndOpen(message) },
                            )
                        }
                    }
                }
            }

            // canSend decides between the composer and a read-only notice.
            if (state.canSend) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // The description sits on the button so it stays findable while the spinner shows.
                    IconButton(
                        onClick = { pickFile.launch("*/*") },
                        enabled = !state.isSendingMedia,
                        modifier = Modifier.semantics { contentDescription = "إرفاق ملف" },
                    ) {
                        // The attach button is disabled and shows a small spinner while media is
                        // sending.
                        if (state.isSendingMedia) {
                            CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                        } else {
                            Icon(imageVector = Icons.Filled.Add, contentDescription = null)
                        }
                    }
                    // The draft lives in the view model, so each keystroke goes through
                    // onDraftChange and comes back as state.
                    OutlinedTextField(
                        value = state.draft,
                        onValueChange = viewModel::onDraftChange,
                        placeholder = { Text("اكتب رسالة") },
                        maxLines = 4,
                        modifier = Modifier.weight(1f),
                    )
                    // Only isSending disables the send button, so an empty draft still reaches
                    // send.
                    IconButton(onClick = viewModel::send, enabled = !state.isSending) {
                        Icon(imageVector = Icons.Filled.Send, contentDescription = "إرسال")
                    }
                }
            } else {
                Surface(color = MaterialTheme.colorScheme.surfaceVariant, modifier = Modifier.fillMaxWidth()) {
                    Text(
                        text = "صلاحيتك قراءة فقط - مش هتقدر تبعت رسايل",
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(16.dp),
                    )
                }
            }
        }
    }

    // The three overlays are driven by state flags and can be shown together, and each dismissal
    // is routed to the view model.
    if (state.showQuickRepliesSheet) {
        ModalBottomSheet(onDismissRequest = viewModel::closeQuickReplies) {
            QuickRepliesSheetContent(state = state, viewModel = viewModel)
        }
    }
    if (state.showQuickReplyDialog) {
        QuickReplyDialog(state = state, viewModel = viewModel)
    }
    if (state.showTemplatePanel) {
        ModalBottomSheet(onDismissRequest = viewModel::closeTemplatePanel) {
            TemplatePanelContent(state = state, viewModel = viewModel)
        }
    }
}

/**
 * One chat bubble, capped at 300dp wide; the download callback matters only for non-image media.
 */
@Composable
private fun MessageBubble(message: MessageDto, isDownloading: Boolean, onDownload: () -> Unit) {
    // Outbound messages align to the end on the primary container colour, and inbound ones align
    // to the start on surfaceVariant.
    val outbound = message.isOutbound
    val colors = MaterialTheme.colorScheme
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = if (outbound) Arrangement.End else Arrangement.Start,
    ) {
        Surface(
            shape = RoundedCornerShape(12.dp),
            color = if (outbound) colors.primaryContainer else colors.surfaceVariant,
            modifier = Modifier.widthIn(max = 300.dp),
        ) {
            Column(modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp)) {
                // The first matching branch wins, so an image-like message renders as a picture
                // even when isMedia is also true.
                when {
                    message.isImageLike -> {
                        val context = LocalContext.current
                        // The media URL is built from the API base URL, and the image is loaded
                        // through ServiceLocator's imageLoader instead of Coil's default loader.
                        val url = message.mediaUrl(ServiceLocator.apiBaseUrl())
                        // Remembered per URL, so a recomposition does not rebuild the request
                        // unless the URL changes.
                        val request = remember(url) { ImageRequest.Builder(context).data(url).build() }
                        AsyncImage(
                            model = request,
                            contentDescription = "صورة",
                            imageLoader = ServiceLocator.imageLoader(context),
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.size(180.dp).clip(RoundedCornerShape(8.dp)),
                        )
                    }
                    // Non-image media shows its file name, or its message type when there is no
                    // name, and a tap starts downloadAndOpen.
                    message.isMedia -> Row(
                        modifier = Modifier.clickable(onClick = onDownload).padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // fill = false lets the name shrink to fit without stretching, so the
                        // download label stays next to it.
                        Text(
                            text = message.fileName ?: message.messageType.orEmpty(),
                            maxLines = 2,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.weight(1f, fill = false),
                        )
                        if (isDownloading) {
                            CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
                        } else {
                            Text(text = "تحميل", color = MaterialTheme.colorScheme.primary)
                        }
                    }
                    else -> Text(text = message.textBody.orEmpty())
                }
                // Footer: a compact time on every message, plus the status text only on outbound
                // messages whose status is not blank.
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(text = compactTime(message.createdAt), style = MaterialTheme.typography.labelSmall)
                    if (outbound && !message.status.isNullOrBlank()) {
                        // message.status is smart-cast to non-null here through the isNullOrBlank
                        // contract.
                        Text(text = message.status, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
        }
    }
}

/**
 * Returns HH:mm from an ISO-like timestamp, with either a T or a space as the separator, or the
 * whole string when the pattern does not match; null or blank input gives an empty string.
 */
private fun compactTime(createdAt: String?): String {
    if (createdAt.isNullOrBlank()) return ""
    // groupValues[1] is the captured HH:mm, while index 0 would be the whole matched prefix.
    return ISO_TIME_REGEX.find(createdAt)?.groupValues?.get(1) ?: createdAt
}

@Composable
private fun QuickRepliesSheetContent(state: ChatUiState, viewModel: ChatViewModel) {
    Column(modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 24.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = "الردود الجاهزة",
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f),
            )
            TextButton(onClick = viewModel::openAddQuickReplyDialog) { Text("إضافة رد") }
        }
        // While the dialog is open it shows the error itself, so it is never shown twice.
        val error = state.quickReplyError
        if (error != null && !state.showQuickReplyDialog) {
            ErrorLine(text = error, onDismiss = viewModel::dismissQuickReplyError)
        }
        // The spinner sits above the list rather than replacing it, so replies already loaded stay
        // visible.
        if (state.isLoadingQuickReplies) {
            CircularProgressIndicator(modifier = Modifier.padding(16.dp).align(Alignment.CenterHorizontally))
        }
        // Capped at 420dp, so a long list scrolls inside the sheet.
        LazyColumn(modifier = Modifier.heightIn(max = 420.dp)) {
            items(state.quickReplies) { qr -> QuickReplyRow(qr = qr, viewModel = viewModel) }
        }
    }
}

/**
 * Tapping the row selects the reply, and the edit and delete icons each act on this row's reply.
 */
@Composable
private fun QuickReplyRow(qr: QuickReplyDto, viewModel: ChatViewModel) {
    // Each handler combines a view-model method reference with this reply in a callable passed as
    // onClick, in place of an inline lambda.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = QuickReplySelectAction(viewModel::selectQuickReply, qr))
            .padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(text = qr.title, fontWeight = FontWeight.Bold)
            Text(
                text = qr.content,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 3,
                overflow = TextOverflow.Ellipsis,
            )
        }
        IconButton(onClick = QuickReplyEditAction(viewModel::openEditQuickReplyDialog, qr)) {
            Icon(imageVector = Icons.Filled.Edit, contentDescription = "تعديل")
        }
        IconButton(onClick = QuickReplyDeleteAction(viewModel::deleteQuickReply, qr)) {
            Icon(imageVector = Icons.Filled.Delete, contentDescription = "حذف")
        }
    }
}

@Composable
private fun QuickReplyDialog(state: ChatUiState, viewModel: ChatViewModel) {
    // quickReplyEditing is the reply being edited, or null for a new one, and the dialog title and
    // the fields' starting text follow from it.
    val editing = state.quickReplyEditing
    // Keyed on editing, so opening the dialog for another reply resets both fields; typing changes
    // only these local states until Save.
    val title = remember(editing) { mutableStateOf(editing?.title.orEmpty()) }
    val content = remember(editing) { mutableStateOf(editing?.content.orEmpty()) }
    // Tapping outside and the Cancel button both call dismissQuickReplyDialog, and Save is
    // disabled while isSavingQuickReply is set.
    AlertDialog(
        onDismissRequest = viewModel::dismissQuickReplyDialog,
        title = { Text(if (editing != null) "تعديل الرد" else "رد جديد") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = title.value,
                    onValueChange = QuickReplyTitleChange(title),
                    label = { Text("العنوان") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = content.value,
                    onValueChange = QuickReplyContentChange(content),
                    label = { Text("المحتوى") },
                    minLines = 3,
                    modifier = Modifier.fillMaxWidth(),
                )
                // Save errors appear under the fields, with their own dismiss button.
                state.quickReplyError?.let { ErrorLine(text = it, onDismiss = viewModel::dismissQuickReplyError) }
            }
        },
        confirmButton = {
            Button(
                onClick = QuickReplySaveAction(viewModel::saveQuickReply, title, content),
                enabled = !state.isSavingQuickReply,
            ) {
                // The label object is built from the saving flag, and with(...) { invoke() } runs
                // it inside the button's content.
                with(QuickReplySaveLabel(state.isSavingQuickReply)) { invoke() }
            }
        },
        dismissButton = {
            TextButton(onClick = viewModel::dismissQuickReplyDialog) { Text("إلغاء") }
        },
    )
}

@Composable
private fun TemplatePanelContent(state: ChatUiState, viewModel: ChatViewModel) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(start = 16.dp, end = 16.dp, bottom = 24.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(text = "القوالب", style = MaterialTheme.typography.titleMedium)
        state.templatePanelError?.let { Text(text = it, color = MaterialTheme.colorScheme.error) }
        // With no template selected, the panel lists templates; choosing one replaces the list
        // with its fill-in form, and backToTemplateList returns to the list.
        val selected = state.templateSelected
        if (selected == null) {
            if (state.isLoadingTemplates) {
                CircularProgressIndicator(modifier = Modifier.padding(16.dp).align(Alignment.CenterHorizontally))
            }
            LazyColumn(modifier = Modifier.heightIn(max = 420.dp)) {
                items(state.messageTemplates) { tpl ->
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable(onClick = TemplateSelectAction(viewModel::selectTemplate, tpl))
                            .padding(vertical = 8.dp),
                    ) {
                        Text(text = tpl.name, fontWeight = FontWeight.Bold)
                        // Templates without body text show only their name.
                        tpl.bodyText?.let {
                            Text(
                                text = it,
                                style = MaterialTheme.typography.bodySmall,
                                maxLines = 3,
                                overflow = TextOverflow.Ellipsis,
                            )
                        }
                    }
                }
            }
        } else {
            TemplateForm(template = selected, isSending = state.isSendingTemplate, viewModel = viewModel)
        }
    }
}

/**
 * Form for filling in a selected template's variables and sending it.
 */
@Composable
private fun TemplateForm(template: MessageTemplateDto, isSending: Boolean, viewModel: ChatViewModel) {
    // variableCount sets how many inputs appear; a template with 3 variables gets fields 0, 1 and
    // 2, all starting empty.
    val count = template.variableCount
    // Keyed on the template, so selecting another one starts from fresh empty values; the spread
    // builds the list from an array of count empty strings.
    val values = remember(template) { mutableStateListOf(*Array(count) { "" }) }
    Column(
        modifier = Modifier.fillMaxWidth().heightIn(max = 520.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        TextButton(onClick = viewModel::backToTemplateList) { Text("رجوع للقوالب") }
        Text(text = template.name, style = MaterialTheme.typography.titleSmall, fontWeight = FontWeight.Bold)
        template.bodyText?.let { Text(text = it, style = MaterialTheme.typography.bodyMedium) }
        for (i in 0 until count) {
            // Each field writes back to its own index in values through TemplateVariableChange.
            OutlinedTextField(
                value = values[i],
                onValueChange = TemplateVariableChange(values, i),
                label = { TemplateVariableLabel(i)() },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
        }
        // Send is enabled only when nothing is sending and every value is non-blank; a template
        // with 0 variables can be sent at once, because none on an empty list is true.
        Button(
            onClick = TemplateSendAction(viewModel::sendTemplateMessage, values),
            enabled = !isSending && values.none { it.isBlank() },
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The label follows isSending in the same way as the quick-reply save label.
            with(TemplateSendLabel(isSending)) { invoke() }
        }
    }
}

@Composable
private fun ErrorLine(text: String, onDismiss: () -> Unit) {
    // Shared error row: the message takes the remaining width, and the close button calls
    // onDismiss.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = text,
            color = MaterialTheme.colorScheme.error,
            modifier = Modifier.weight(1f),
        )
        IconButton(onClick = onDismiss) {
            Icon(imageVector = Icons.Filled.Close, contentDescription = "إخفاء الخطأ")
        }
    }
}
