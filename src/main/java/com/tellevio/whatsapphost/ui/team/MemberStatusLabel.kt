/*
 * Picks the member's status button text from the isActive flag: one Arabic label for active
 * members, another for inactive ones.
 */
package com.tellevio.whatsapphost.ui.team

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.tellevio.whatsapphost.data.model.TeamMemberDto

@Composable
internal fun RowScope.MemberStatusLabel(member: TeamMemberDto) {
    Text(if (member.isActive) "تعطيل" else "تفعيل")
}
