package com.tellevio.whatsapphost.ui.conversations

import com.tellevio.whatsapphost.data.model.ConversationDto
import com.tellevio.whatsapphost.data.model.PhoneNumberDto

/**
 * UI state for the conversations screen. A null [selectedNumberId] means "All Accounts".
 */
data class ConversationsUiState(
    val conversations: List<ConversationDto> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val errorMessage: String? = null,
    val query: String = "",
    val filter: ConversationFilter = ConversationFilter.ALL,
    val phoneNumbers: List<PhoneNumberDto> = emptyList(),
    val selectedNumberId: Long? = null,
    val setupPending: Boolean = false,
    val isCheckingSetup: Boolean = false,
    val setupError: String? = null,
)
