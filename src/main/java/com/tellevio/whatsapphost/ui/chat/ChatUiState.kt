package com.tellevio.whatsapphost.ui.chat

import com.tellevio.whatsapphost.data.model.MessageDto
import com.tellevio.whatsapphost.data.model.MessageTemplateDto
import com.tellevio.whatsapphost.data.model.QuickReplyDto
import com.tellevio.whatsapphost.data.repository.DownloadedMedia

/**
 * UI state for the chat screen.
 */
data class ChatUiState(
    val messages: List<MessageDto> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null,
    val draft: String = "",
    val isSending: Boolean = false,
    val isSendingMedia: Boolean = false,
    val downloadingMessageId: Long? = null,
    val openMediaFile: DownloadedMedia? = null,
    val canSend: Boolean = true,
    val showQuickRepliesSheet: Boolean = false,
    val quickReplies: List<QuickReplyDto> = emptyList(),
    val isLoadingQuickReplies: Boolean = false,
    val quickReplyError: String? = null,
    val quickReplyEditing: QuickReplyDto? = null,
    val showQuickReplyDialog: Boolean = false,
    val isSavingQuickReply: Boolean = false,
    val showTemplatePanel: Boolean = false,
    val messageTemplates: List<MessageTemplateDto> = emptyList(),
    val isLoadingTemplates: Boolean = false,
    val templatePanelError: String? = null,
    val templateSelected: MessageTemplateDto? = null,
    val isSendingTemplate: Boolean = false,
)
