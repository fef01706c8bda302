/*
 * Immutable screen state for a team member list, its loading and error status, and an add-member
 * form.
 */
package com.tellevio.whatsapphost.ui.team

import com.tellevio.whatsapphost.data.model.TeamMemberDto

/**
 * Defaults give the initial state: loading is true, the list is empty and the form starts with
 * permission "full".
 */
data class TeamUiState(
    val members: List<TeamMemberDto> = emptyList(),
    val isLoading: Boolean = true,
    val errorMessage: String? = null,
    val newName: String = "",
    val newEmail: String = "",
    val newPassword: String = "",
    val newPermission: String = "full",
    val isAdding: Boolean = false,
    val addError: String? = null,
    val actingOnId: Long? = null,
)
