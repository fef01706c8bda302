package com.tellevio.whatsapphost.ui.conversations

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.tellevio.whatsapphost.data.model.ConversationDto
import com.tellevio.whatsapphost.di.ServiceLocator
import com.tellevio.whatsapphost.push.fcmToken
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Drives the Conversations tab.
 *
 * ## Real-time strategy
 * The chat list updates automatically by polling every [POLL_INTERVAL_MS]. While a search query is active the
 * poll doesn't refresh the list (so a background refresh can't wipe out what the user is looking at); clearing
 * the query reloads it straight away (see [onQueryChange]).
 */
class ConversationsViewModel(application: Application) : AndroidViewModel(application) {

    internal val repository = ServiceLocator.conversationsRepository(application)
    private val authRepository = ServiceLocator.authRepository(application)
    private val tokenStore = ServiceLocator.tokenStore(application)

    internal val _state = MutableStateFlow(ConversationsUiState())
    val state: StateFlow<ConversationsUiState> = _state

    private var pollingJob: Job? = null

    init {
        viewModelScope.launch {
            // Seed the setup flag and the selected number from the local store before the profile refresh below.
            _state.value = _state.value.copy(
                setupPending = tokenStore.isSetupPending(),
                selectedNumberId = tokenStore.selectedNumberId(),
            )
            // Polling starts with the flag read from the store. If the refreshed profile changes
            // it, applySetupStatus restarts the loop with the matching interval.
            startPolling()
            // Opening the inbox also re-reads the live setup status, and applies it only once the call succeeded.
            if (authRepository.refreshProfile()) applySetupStatus()
        }
    }

    /**
     * While [ConversationsUiState.setupPending] is `true` the loop only waits [TENANT_POLL_INTERVAL_MS] and
     * re-checks the setup status; once setup is done it refreshes the conversations every [POLL_INTERVAL_MS]
     * and reloads the phone numbers on the slower [PHONE_NUMBERS_POLL_SECONDS] cycle.
     */
    private fun startPolling() {
        // This keeps a single loop running. When applySetupStatus calls this from inside the loop,
        // the old loop is cancelled at its next suspension point and the new one takes over.
        pollingJob?.cancel()
        pollingJob = viewModelScope.launch {
            // Phone numbers change rarely, so they're only reloaded every few conversation ticks.
            val phoneNumbersEveryNTicks = PHONE_NUMBERS_POLL_SECONDS / (POLL_INTERVAL_MS / 1_000)
            // The tick only advances in messaging mode, so the first tick after setup finishes
            // (tick 0) loads the phone numbers straight away.
            var tick = 0L
            while (true) {
                if (_state.value.setupPending) {
                    delay(TENANT_POLL_INTERVAL_MS)
                    // Periodically re-read the setup status itself; on failure keep waiting rather than
                    // switching into messaging mode.
                    if (authRepository.refreshProfile()) applySetupStatus()
                    continue
                }
                if (tick % phoneNumbersEveryNTicks == 0L) loadPhoneNumbers()
                tick++
                if (_state.value.query.isBlank()) refresh(showLoading = _state.value.conversations.isEmpty())
                delay(POLL_INTERVAL_MS)
            }
        }
    }

    /**
     * Reloads the phone-number list for the picker. If the currently-selected number disappeared from the list,
     * falls back to `null` ("All Accounts") instead of leaving a selection nothing can back.
     */
    private suspend fun loadPhoneNumbers() {
        repository.getPhoneNumbers().onSuccess { numbers ->
            val current = _state.value.selectedNumberId
            // A null selection ("All Accounts") is always kept.
            val stillExists = current == null || numbers.any { it.phoneNumberId == current }
            _state.value = _state.value.copy(
                phoneNumbers = numbers,
                selectedNumberId = if (stillExists) current else null,
            )
            // Intentionally doesn't write `tokenStore.setSelectedNumberId` -- this is a reconciliation, not a
            // user-initiated change ([selectNumber]'s job is only that).
        }
    }

    /**
     * Changes the locally selected number and persists it.
     */
    fun selectNumber(phoneNumberId: Long?) {
        _state.value = _state.value.copy(selectedNumberId = phoneNumberId)
        viewModelScope.launch { tokenStore.setSelectedNumberId(phoneNumberId) }
    }

    /**
     * Re-evaluate the stored setup status after its profile cache may have been refreshed underneath us.
     */
    private suspend fun applySetupStatus() {
        val pending = tokenStore.isSetupPending()
        val wasPending = _state.value.setupPending
        _state.value = _state.value.copy(setupPending = pending)
        // Restarting the poll cycle picks up the right interval for the new flag immediately.
        if (wasPending != pending) startPolling()
    }

    /**
     * Manual retry of the setup-status check. Safe no-op if a check is already in flight.
     */
    fun checkSetupStatus() {
        // viewModelScope runs launch immediately on the main thread, so isCheckingSetup is already
        // true before this call returns, and a second tap is ignored.
        if (_state.value.isCheckingSetup) return
        viewModelScope.launch {
            _state.value = _state.value.copy(isCheckingSetup = true, setupError = null)
            // Whether the live call actually succeeded, so a server failure can be reported to the user.
            val refreshed = authRepository.refreshProfile()
            // The setup flag is applied before isCheckingSetup is cleared, so the UI never shows a
            // finished check with the stale flag.
            if (refreshed) applySetupStatus()
            _state.value = _state.value.copy(
                isCheckingSetup = false,
                setupError = if (refreshed) null
                else "تعذر الاتصال بالسيرفر - حاول تاني",
            )
        }
    }

    fun refresh(showLoading: Boolean = true) {
        viewModelScope.launch {
            if (showLoading) _state.value = _state.value.copy(isLoading = true)
            repository.getConversations().onSuccess {
                // A reply that lands once a search has started leaves that search's list in place.
                val list = if (_state.value.query.isBlank()) it else _state.value.conversations
                _state.value = _state.value.copy(conversations = list, isLoading = false, errorMessage = null)
            }.onFailure {
                _state.value = _state.value.copy(isLoading = false, errorMessage = it.message)
            }
        }
    }

    fun onQueryChange(value: String) {
        // The query is stored before the search runs, so the poll stops overwriting the list from
        // this point on.
        _state.value = _state.value.copy(query = value)
        viewModelScope.launch {
            if (value.isBlank()) {
                refresh(showLoading = false)
            } else {
                repository.search(value).onSuccess {
                    // Only the reply for the current query is shown, whatever order the replies land in.
                    if (_state.value.query == value) _state.value = _state.value.copy(conversations = it, errorMessage = null)
                }.onFailure {
                    _state.value = _state.value.copy(errorMessage = it.message)
                }
            }
        }
    }

    fun setFilter(filter: ConversationFilter) {
        _state.value = _state.value.copy(filter = filter)
    }

    /** Mark-as-unread is optimistic in the UI: the local badge count is set to 1 before the backend call. */
    fun markUnread(conversation: ConversationDto) {
        val updated = _state.value.conversations.map {
            // The badge is forced to 1 whatever its previous count. On failure only the error is
            // shown, and the next refresh replaces the list.
            if (it.conversationId == conversation.conversationId) it.copy(unreadCount = 1) else it
        }
        _state.value = _state.value.copy(conversations = updated)
        viewModelScope.launch {
            repository.markUnread(conversation.conversationId).onFailure {
                _state.value = _state.value.copy(errorMessage = it.message)
            }
        }
    }

    fun pullToRefresh() {
        viewModelScope.launch {
            _state.value = _state.value.copy(isRefreshing = true)
            val query = _state.value.query
            val result = if (query.isBlank()) repository.getConversations() else repository.search(query)
            result.onSuccess {
                if (_state.value.query == query) _state.value = _state.value.copy(conversations = it, errorMessage = null)
            }.onFailure {
                _state.value = _state.value.copy(errorMessage = it.message)
            }
            // isLoading is cleared too, so a first-load spinner doesn't stay up after a pull
            // succeeds.
            _state.value = _state.value.copy(isRefreshing = false, isLoading = false)
        }
    }

    fun logout(onDone: () -> Unit) {
        viewModelScope.launch {
            // Unregister the push token while the session is still valid, before authRepository.logout() below.
            // Best-effort with a short timeout: a failed or slow unregister must never block signing out.
            unregisterPushTokenBlocking()
            authRepository.logout()
            // onDone runs only after the local logout has finished.
            onDone()
        }
    }

    private suspend fun unregisterPushTokenBlocking() {
        try {
            // The 3 s budget covers both the token fetch and the unregister call. On timeout the
            // block just yields null.
            withTimeoutOrNull(3_000) {
                // A failed token task gives null, so nothing is unregistered.
                val token = fcmToken()
                if (token != null) {
                    ServiceLocator.notificationsRepository(getApplication<Application>())
                        .unregisterDeviceToken(token)
                }
            }
        } catch (e: Exception) {
            // Best-effort only -- see logout().
        }
    }

    override fun onCleared() {
        super.onCleared()
        pollingJob?.cancel()
    }

    companion object {
        private const val POLL_INTERVAL_MS = 10_000L
        private const val TENANT_POLL_INTERVAL_MS = 30_000L

        /** A much slower cycle than [POLL_INTERVAL_MS], since the phone numbers only change when a number is
         *  connected or removed. */
        private const val PHONE_NUMBERS_POLL_SECONDS = 60L
    }
}
