/*
 * Shows a member's permission with a dropdown arrow; only the exact value "read_only" gets the
 * read-only label, and every other value shows full permissions.
 */
package com.tellevio.whatsapphost.ui.team

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

import com.tellevio.whatsapphost.data.model.TeamMemberDto

@Composable
internal fun RowScope.PermissionLabel(member: TeamMemberDto) {
    Text(if (member.permission == "read_only") "قراءة فقط ▾" else "كامل الصلاحيات ▾")
}
