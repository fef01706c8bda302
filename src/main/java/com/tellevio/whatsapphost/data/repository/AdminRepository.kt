/*
 * Wraps the admin endpoints of ApiService as suspend calls that return Kotlin Result values,
 * passing ApiCallHelper.safeCall a fallback message and the request lambda. Read calls map the
 * response to its payload and turn a null list field into an empty list. Write calls use
 * mapCatching, so a response whose success flag is false becomes a failed Result carrying the
 * server's error, or the same fallback text when error is null. The class holds no state beyond
 * the injected api, so its calls need no particular order.
 */
package com.tellevio.whatsapphost.data.repository

import com.tellevio.whatsapphost.data.model.AccountDto
import com.tellevio.whatsapphost.data.model.AccountResponse
import com.tellevio.whatsapphost.data.model.AddTeamMemberRequest
import com.tellevio.whatsapphost.data.model.AuditLogEntryDto
import com.tellevio.whatsapphost.data.model.AuditLogResponse
import com.tellevio.whatsapphost.data.model.CancelSubscriptionResponse
import com.tellevio.whatsapphost.data.model.ChangePasswordRequest
import com.tellevio.whatsapphost.data.model.GenericResponse
import com.tellevio.whatsapphost.data.model.TeamActionResponse
import com.tellevio.whatsapphost.data.model.TeamMemberDto
import com.tellevio.whatsapphost.data.model.TeamMembersResponse
import com.tellevio.whatsapphost.data.model.UpdatePermissionRequest
import com.tellevio.whatsapphost.data.model.UpdateStatusRequest
import com.tellevio.whatsapphost.data.model.UsageDto
import com.tellevio.whatsapphost.data.model.UsageResponse
import com.tellevio.whatsapphost.data.remote.ApiCallHelper
import com.tellevio.whatsapphost.data.remote.ApiService

class AdminRepository(
    private val api: ApiService
) {
    // ── Account settings ──────────────────────────────────────────────────────
    suspend fun getAccount(): Result<AccountDto?> =
        ApiCallHelper.safeCall("تعذر تحميل بيانات الحساب") { api.getAccount() }
            .map { it.account }

    // ── Usage stats ───────────────────────────────────────────────────────────
    suspend fun getUsage(): Result<UsageDto?> =
        ApiCallHelper.safeCall("تعذر تحميل بيانات الاستهلاك") { api.getUsage() }
            .map { it.usage }

    // ── Team management ───────────────────────────────────────────────────────
    suspend fun getTeamMembers(): Result<List<TeamMemberDto>> =
        ApiCallHelper.safeCall("تعذر تحميل الفريق") { api.getTeamMembers() }
            .map { it.users ?: emptyList() }

    /**
     * All four arguments are Strings and go into AddTeamMemberRequest by position, so changing the
     * order of that constructor's parameters would not be caught by the compiler and could swap
     * fields such as email and password.
     */
    suspend fun addTeamMember(
        userName: String,
        email: String,
        password: String,
        permission: String
    ): Result<Unit> =
        ApiCallHelper.safeCall("تعذر إضافة العضو") {
            api.addTeamMember(AddTeamMemberRequest(userName, email, password, permission))
        }.mapCatching { response ->
            if (!response.success) throw Exception(response.error ?: "تعذر إضافة العضو")
        }

    /**
     * userId is sent as its own argument and only isActive is wrapped in UpdateStatusRequest. A
     * false success flag turns into Result.failure, so a Unit success means the server confirmed
     * the change.
     */
    suspend fun updateTeamMemberStatus(userId: Long, isActive: Boolean): Result<Unit> =
        ApiCallHelper.safeCall("تعذر تحديث حالة العضو") {
            api.updateTeamMemberStatus(userId, UpdateStatusRequest(isActive))
        }.mapCatching { response ->
            if (!response.success) throw Exception(response.error ?: "تعذر تحديث حالة العضو")
        }

    /**
     * The permission string is passed through without being checked here, so the server decides
     * whether the value is valid and sends back a refusal as success false with an error.
     */
    suspend fun updateTeamMemberPermission(userId: Long, permission: String): Result<Unit> =
        ApiCallHelper.safeCall("تعذر تحديث الصلاحية") {
            api.updateTeamMemberPermission(userId, UpdatePermissionRequest(permission))
        }.mapCatching { response ->
            if (!response.success) throw Exception(response.error ?: "تعذر تحديث الصلاحية")
        }

    /**
     * Deletion sends only the id. It uses the same success check as the other write calls.
     */
    suspend fun deleteTeamMember(userId: Long): Result<Unit> =
        ApiCallHelper.safeCall("تعذر حذف العضو") { api.deleteTeamMember(userId) }
            .mapCatching { response ->
                if (!response.success) throw Exception(response.error ?: "تعذر حذف العضو")
            }

    // ── Audit / activity log ──────────────────────────────────────────────────
    suspend fun getAuditLog(): Result<List<AuditLogEntryDto>> =
        ApiCallHelper.safeCall("تعذر تحميل سجل النشاط") { api.getAuditLog() }
            .map { it.logs ?: emptyList() }

    // ── Account management ────────────────────────────────────────────────────
    suspend fun cancelSubscription(): Result<String?> =
        ApiCallHelper.safeCall("تعذر إلغاء الاشتراك") {
            api.cancelSubscription()
        }.mapCatching { response ->
            if (!response.success) throw Exception(response.error ?: "تعذر إلغاء الاشتراك")
            // Unlike the other write calls, this one returns the server's expiresAt, which can
            // still be null when the call succeeds. For example, if success is false and error is
            // null, the throw above fails with the fallback message before expiresAt is read.
            response.expiresAt
        }

    /**
     * Both passwords go into ChangePasswordRequest by position, with the current password first.
     */
    suspend fun changePassword(currentPassword: String, newPassword: String): Result<Unit> =
        ApiCallHelper.safeCall("تعذر تغيير الباسورد") {
            api.changePassword(ChangePasswordRequest(currentPassword, newPassword))
        }.mapCatching { response ->
            if (!response.success) throw Exception(response.error ?: "تعذر تغيير الباسورد")
        }
}
