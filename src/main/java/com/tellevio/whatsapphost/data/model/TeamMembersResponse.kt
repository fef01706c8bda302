package com.tellevio.whatsapphost.data.model

/** List of team members. */
data class TeamMembersResponse(
    val success: Boolean,
    val users: List<TeamMemberDto>? = null,
    val error: String? = null
)
