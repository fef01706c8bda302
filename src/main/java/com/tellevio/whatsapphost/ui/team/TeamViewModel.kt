/*
 * Keeps the team-management screen's state in one StateFlow and changes it through AdminRepository
 * calls. Every update copies the current TeamUiState, so fields it does not name stay as they
 * were. The form handlers edit the add-member draft, and addMember checks and submits it. The
 * per-member actions mark the target with actingOnId. Each successful change calls load again,
 * which refetches the list from the repository and clears actingOnId.
 */
package com.tellevio.whatsapphost.ui.team

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.tellevio.whatsapphost.data.model.TeamMemberDto
import com.tellevio.whatsapphost.data.repository.AdminRepository
import com.tellevio.whatsapphost.di.ServiceLocator
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class TeamViewModel(application: Application) : AndroidViewModel(application) {

    private val adminRepository: AdminRepository = ServiceLocator.adminRepository(application)

    private val _state = MutableStateFlow(TeamUiState())
    val state: StateFlow<TeamUiState> = _state

    /**
     * The list is fetched as soon as the view model is created, so the screen needs no first call
     * of its own.
     */
    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            // The old error is cleared here because the success branch below leaves errorMessage
            // as it is.
            _state.value = _state.value.copy(isLoading = true, errorMessage = null)
            val result = adminRepository.getTeamMembers()
            result.onSuccess { members ->
                _state.value = _state.value.copy(isLoading = false, members = members, actingOnId = null)
            }
            result.onFailure { error ->
                _state.value = _state.value.copy(isLoading = false, errorMessage = error.message, actingOnId = null)
            }
        }
    }

    // ── Form ──────────────────────────────────────────────────────────────────

    fun onNameChange(value: String) {
        // Editing the name, email or password clears the add-form error; changing the permission
        // does not.
        _state.value = _state.value.copy(newName = value, addError = null)
    }

    fun onEmailChange(value: String) {
        _state.value = _state.value.copy(newEmail = value, addError = null)
    }

    fun onPasswordChange(value: String) {
        _state.value = _state.value.copy(newPassword = value, addError = null)
    }

    fun onPermissionChange(value: String) {
        _state.value = _state.value.copy(newPermission = value)
    }

    fun addMember() {
        val name       = _state.value.newName.trim()
        val email      = _state.value.newEmail.trim()
        val password   = _state.value.newPassword

        // Name and email are checked after trimming, but the password is checked as typed. For
        // example, a name of "  " fails, and a 7-character password fails even if it contains
        // spaces.
        if (name.isBlank() || email.isBlank() || password.length < 8) {
            _state.value = _state.value.copy(
                addError = "لازم اسم وإيميل صحيحين وباسورد 8 أحرف على الأقل"
            )
            return
        }

        // isAdding is set before the coroutine starts, so the state shows the add in progress
        // right away.
        _state.value = _state.value.copy(isAdding = true, addError = null)
        viewModelScope.launch {
            // The permission is read when the coroutine runs, not together with the trimmed fields
            // above.
            val result = adminRepository.addTeamMember(name, email, password, _state.value.newPermission)
            result.onSuccess {
                // After a successful add, the draft is reset to empty fields and the permission
                // goes back to "full".
                _state.value = _state.value.copy(
                    isAdding    = false,
                    newName     = "",
                    newEmail    = "",
                    newPassword = "",
                    newPermission = "full",
                )
                load() // refresh list
            }
            result.onFailure { error ->
                _state.value = _state.value.copy(isAdding = false, addError = error.message)
            }
        }
    }

    // ── Per-member actions ────────────────────────────────────────────────────

    fun toggleStatus(member: TeamMemberDto) {
        // actingOnId stays set until load finishes or the request fails.
        _state.value = _state.value.copy(actingOnId = member.userId)
        viewModelScope.launch {
            // The new status is the inverse of the isActive value in the member object passed in,
            // not a freshly fetched one.
            val result = adminRepository.updateTeamMemberStatus(member.userId, !member.isActive)
            result.onSuccess { load() }
            result.onFailure { error ->
                _state.value = _state.value.copy(actingOnId = null, errorMessage = error.message)
            }
        }
    }

    fun changePermission(member: TeamMemberDto, newPermission: String) {
        _state.value = _state.value.copy(actingOnId = member.userId)
        viewModelScope.launch {
            val result = adminRepository.updateTeamMemberPermission(member.userId, newPermission)
            result.onSuccess { load() }
            result.onFailure { error ->
                _state.value = _state.value.copy(actingOnId = null, errorMessage = error.message)
            }
        }
    }

    fun deleteMember(member: TeamMemberDto) {
        _state.value = _state.value.copy(actingOnId = member.userId)
        viewModelScope.launch {
            val result = adminRepository.deleteTeamMember(member.userId)
            result.onSuccess { load() }
            result.onFailure { error ->
                _state.value = _state.value.copy(actingOnId = null, errorMessage = error.message)
            }
        }
    }

    /**
     * This clears only errorMessage; addError is cleared by editing a form field.
     */
    fun dismissError() {
        _state.value = _state.value.copy(errorMessage = null)
    }
}
