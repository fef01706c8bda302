/*
 * Holds the chat screen's state as one ChatUiState in a StateFlow, and every action publishes a
 * modified copy of the latest value. start binds a conversation, loads its messages and launches a
 * loop that re-fetches them every few seconds. Sending text, media or a template refreshes the
 * list on success. Quick replies and the template panel each manage their own flags, lists and
 * error field alongside the main error. The send methods return early until start has supplied a
 * non-blank contact phone.
 */
package com.tellevio.whatsapphost.ui.chat

import android.app.Application
import android.net.Uri
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.tellevio.whatsapphost.data.TokenStore
import com.tellevio.whatsapphost.data.model.MessageDto
import com.tellevio.whatsapphost.data.model.MessageTemplateDto
import com.tellevio.whatsapphost.data.model.QuickReplyDto
import com.tellevio.whatsapphost.data.repository.ChatRepository
import com.tellevio.whatsapphost.di.ServiceLocator
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Delay between poll launches; with 4_000 the first poll follows the initial load after about 4
 * seconds.
 */
private const val POLL_INTERVAL_MS = 4_000L

class ChatViewModel(application: Application) : AndroidViewModel(application) {

    private val chatRepository: ChatRepository = ServiceLocator.chatRepository(application)
    private val tokenStore: TokenStore = ServiceLocator.tokenStore(application)

    private val _state = MutableStateFlow(ChatUiState())
    val state: StateFlow<ChatUiState> = _state

    /**
     * -1 marks that no conversation is bound yet; start compares against it.
     */
    private var conversationId: Long = -1
    private var contactPhone: String = ""
    private var phoneNumberId: Long? = null
    private var pollingJob: Job? = null

    fun start(conversationId: Long, contactPhone: String, phoneNumberId: Long? = null) {
        // A repeat call with the same id returns here, so polling is not restarted and the phone
        // and phone-number id keep their first values.
        if (this.conversationId == conversationId) return
        this.conversationId = conversationId
        this.contactPhone = contactPhone
        this.phoneNumberId = phoneNumberId

        viewModelScope.launch {
            // Read the state only after the suspending call, so a copy taken before it cannot
            // overwrite messages that arrived meanwhile.
            val canSend = tokenStore.canSend()
            _state.value = _state.value.copy(canSend = canSend)
        }

        refresh(initialLoad = true)
        // Switching conversations cancels the old loop; otherwise two loops would both poll the
        // current conversationId.
        pollingJob?.cancel()
        // Poll for new messages every 4 seconds
        pollingJob = viewModelScope.launch {
            // Runs until the job is cancelled, here or in onCleared; delay is where cancellation
            // takes effect.
            while (true) {
                delay(POLL_INTERVAL_MS)
                // refresh launches its own coroutine, so the loop does not wait for the fetch to
                // finish before the next delay starts.
                refresh(initialLoad = false)
            }
        }
    }

    /**
     * Only the initial load sets isLoading, so polls replace the list without showing a spinner. A
     * failure keeps the current messages and sets error, and any later success clears error again,
     * including one left by a failed send.
     */
    private fun refresh(initialLoad: Boolean) {
        viewModelScope.launch {
            if (initialLoad) {
                _state.value = _state.value.copy(isLoading = true)
            }

            // Reads conversationId when the fetch starts, so it follows whichever conversation
            // start bound most recently.
            val result = chatRepository.getMessages(conversationId)
            result
                .onSuccess { messages ->
                    _state.value = _state.value.copy(
                        messages = messages,
                        isLoading = false,
                        error = null
                    )
                }
                .onFailure { throwable ->
                    _state.value = _state.value.copy(
                        isLoading = false,
                        error = throwable.message
                    )
                }
        }
    }

    fun onDraftChange(value: String) {
        _state.value = _state.value.copy(draft = value)
    }

    fun send() {
        // The trimmed text is sent, but draft keeps its untrimmed value until the send succeeds.
        val text = _state.value.draft.trim()
        // Before start, contactPhone is empty, so nothing is sent.
        if (text.isBlank() || contactPhone.isBlank()) return

        _state.value = _state.value.copy(isSending = true)
        viewModelScope.launch {
            chatRepository.sendMessage(contactPhone, text, phoneNumberId)
                .onSuccess {
                    // The draft is cleared only on success, so a failed send leaves the text in
                    // place for a retry.
                    _state.value = _state.value.copy(draft = "", isSending = false)
                    refresh(initialLoad = false)
                }
                .onFailure { throwable ->
                    _state.value = _state.value.copy(
                        isSending = false,
                        error = throwable.message
                    )
                }
        }
    }

    fun sendMedia(uri: Uri) {
        // Before start, contactPhone is empty and the pick is ignored.
        if (contactPhone.isBlank()) return
        _state.value = _state.value.copy(isSendingMedia = true)
        viewModelScope.launch {
            // Passes the application so the repository can read the content at the uri.
            chatRepository.sendMedia(getApplication(), contactPhone, uri, phoneNumberId)
                .onSuccess {
                    _state.value = _state.value.copy(isSendingMedia = false)
                    refresh(initialLoad = false)
                }
                .onFailure { throwable ->
                    _state.value = _state.value.copy(
                        isSendingMedia = false,
                        error = throwable.message
                    )
                }
        }
    }

    fun downloadAndOpen(message: MessageDto) {
        // Allows one download at a time; taps made while downloadingMessageId is set are ignored.
        if (_state.value.downloadingMessageId != null) return
        _state.value = _state.value.copy(downloadingMessageId = message.messageId)
        viewModelScope.launch {
            // On success openMediaFile is set for the UI to open, and the UI is expected to call
            // consumeFileToOpen afterwards.
            chatRepository.downloadMediaToFile(
                getApplication(),
                message.messageId,
                message.fileName
            ).onSuccess { file ->
                _state.value = _state.value.copy(
                    downloadingMessageId = null,
                    openMediaFile = file
                )
            }.onFailure { throwable ->
                _state.value = _state.value.copy(
                    downloadingMessageId = null,
                    error = throwable.message
                )
            }
        }
    }

    /**
     * Clears the one-shot open request so the same file is not opened again on a later state
     * emission.
     */
    fun consumeFileToOpen() {
        _state.value = _state.value.copy(openMediaFile = null)
    }

    fun dismissError() {
        _state.value = _state.value.copy(error = null)
    }

    // --- Quick reply ---

    fun openQuickReplies() {
        _state.value = _state.value.copy(showQuickRepliesSheet = true)
        // The list is fetched from the repository on every open and is not cached.
        loadQuickReplies()
    }

    fun closeQuickReplies() {
        _state.value = _state.value.copy(showQuickRepliesSheet = false, quickReplyError = null)
    }

    private fun loadQuickReplies() {
        viewModelScope.launch {
            // A failed fetch keeps the previous quickReplies and only sets quickReplyError.
            _state.value = _state.value.copy(isLoadingQuickReplies = true)
            chatRepository.getQuickReplies()
                .onSuccess { replies ->
                    _state.value = _state.value.copy(
                        isLoadingQuickReplies = false,
                        quickReplies = replies
                    )
                }
                .onFailure { throwable ->
                    _state.value = _state.value.copy(
                        isLoadingQuickReplies = false,
                        quickReplyError = throwable.message
                    )
                }
        }
    }

    fun selectQuickReply(reply: QuickReplyDto) {
        // Replaces the whole draft with the reply's content rather than appending to it.
        _state.value = _state.value.copy(showQuickRepliesSheet = false, draft = reply.content)
    }

    fun openAddQuickReplyDialog() {
        // A null quickReplyEditing means add mode, which saveQuickReply checks.
        _state.value = _state.value.copy(showQuickReplyDialog = true, quickReplyEditing = null)
    }

    fun openEditQuickReplyDialog(reply: QuickReplyDto) {
        _state.value = _state.value.copy(showQuickReplyDialog = true, quickReplyEditing = reply)
    }

    fun dismissQuickReplyDialog() {
        _state.value = _state.value.copy(showQuickReplyDialog = false, quickReplyEditing = null)
    }

    fun saveQuickReply(title: String, content: String) {
        if (title.isBlank() || content.isBlank()) return
        // Captured before the coroutine starts, so the add or update choice stays fixed even if
        // the dialog state changes during the save.
        val editing = _state.value.quickReplyEditing
        _state.value = _state.value.copy(isSavingQuickReply = true)
        viewModelScope.launch {
            val result = if (editing != null) {
                chatRepository.updateQuickReply(editing.quickReplyId, title, content)
            } else {
                // map { } drops the value returned by add, so both branches give one result type
                // and onSuccess ignores the payload.
                chatRepository.addQuickReply(title, content).map { }
            }

            result
                .onSuccess {
                    _state.value = _state.value.copy(
                        isSavingQuickReply = false,
                        showQuickReplyDialog = false,
                        quickReplyEditing = null
                    )
                    // Reloads the list from the repository instead of patching the local copy.
                    loadQuickReplies()
                }
                .onFailure { throwable ->
                    _state.value = _state.value.copy(
                        isSavingQuickReply = false,
                        quickReplyError = throwable.message
                    )
                }
        }
    }

    fun deleteQuickReply(reply: QuickReplyDto) {
        // No saving flag is set; a failure is shown through quickReplyError and the list is left
        // unchanged.
        viewModelScope.launch {
            chatRepository.deleteQuickReply(reply.quickReplyId)
                .onSuccess {
                    loadQuickReplies()
                }
                .onFailure { throwable ->
                    _state.value = _state.value.copy(quickReplyError = throwable.message)
                }
        }
    }

    fun dismissQuickReplyError() {
        _state.value = _state.value.copy(quickReplyError = null)
    }

    // --- Template panel ---

    fun openTemplatePanel() {
        // Clearing templateSelected makes the panel open on the template list instead of a
        // previous selection.
        _state.value = _state.value.copy(
            showTemplatePanel = true,
            templateSelected = null
        )
        viewModelScope.launch {
            // A failed fetch keeps any earlier messageTemplates and sets templatePanelError, which
            // closeTemplatePanel clears.
            _state.value = _state.value.copy(isLoadingTemplates = true)
            chatRepository.getMessageTemplates()
                .onSuccess { templates ->
                    _state.value = _state.value.copy(
                        isLoadingTemplates = false,
                        messageTemplates = templates
                    )
                }
                .onFailure { throwable ->
                    _state.value = _state.value.copy(
                        isLoadingTemplates = false,
                        templatePanelError = throwable.message
                    )
                }
        }
    }

    fun closeTemplatePanel() {
        _state.value = _state.value.copy(
            showTemplatePanel = false,
            templateSelected = null,
            templatePanelError = null
        )
    }

    fun selectTemplate(template: MessageTemplateDto) {
        _state.value = _state.value.copy(templateSelected = template)
    }

    fun backToTemplateList() {
        _state.value = _state.value.copy(templateSelected = null)
    }

    fun sendTemplateMessage(parameters: List<String>) {
        // Does nothing unless a template has been selected in the panel.
        val template = _state.value.templateSelected ?: return
        if (contactPhone.isBlank()) return

        _state.value = _state.value.copy(isSendingTemplate = true)
        viewModelScope.launch {
            // parameters are passed through as given; their count is not checked against the
            // template here.
            chatRepository.sendTemplateMessage(
                contactPhone,
                template.name,
                template.language,
                parameters,
                phoneNumberId
            ).onSuccess {
                // Success closes the panel and refreshes the messages. On failure the panel and
                // its selection stay open with templatePanelError set.
                _state.value = _state.value.copy(
                    isSendingTemplate = false,
                    showTemplatePanel = false,
                    templateSelected = null
                )
                refresh(initialLoad = false)
            }.onFailure { throwable ->
                _state.value = _state.value.copy(
                    isSendingTemplate = false,
                    templatePanelError = throwable.message
                )
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the poll loop when the ViewModel is cleared.
        pollingJob?.cancel()
    }
}
