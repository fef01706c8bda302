/*
 * Carries the four non-null strings needed to add a team member.
 */
package com.tellevio.whatsapphost.data.model

data class AddTeamMemberRequest(
    val userName: String,
    val email: String,
    val password: String,
    val permission: String
)
