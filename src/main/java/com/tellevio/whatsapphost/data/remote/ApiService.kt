/*
 * Declares the app's HTTP endpoints as a Retrofit interface, grouped by area: auth, conversations,
 * messages, search, account, quick replies, templates, notifications and team. Paths are relative,
 * so Retrofit resolves each one against the base URL the client is built with. Every method
 * suspends and returns Response<T>, so a non-2xx status comes back as a response instead of an
 * exception. ApiCallHelper.safeCall takes exactly such a lambda and converts the result to a
 * Result. The OkHttp client's interceptors, such as AuthInterceptor, apply to every call made
 * through this interface.
 */
package com.tellevio.whatsapphost.data.remote

import com.tellevio.whatsapphost.data.model.AccountResponse
import com.tellevio.whatsapphost.data.model.AddTeamMemberRequest
import com.tellevio.whatsapphost.data.model.AuditLogResponse
import com.tellevio.whatsapphost.data.model.CancelSubscriptionResponse
import com.tellevio.whatsapphost.data.model.ChangePasswordRequest
import com.tellevio.whatsapphost.data.model.ConversationsResponse
import com.tellevio.whatsapphost.data.model.DeviceTokenRequest
import com.tellevio.whatsapphost.data.model.GenericResponse
import com.tellevio.whatsapphost.data.model.LoginRequest
import com.tellevio.whatsapphost.data.model.LoginResponse
import com.tellevio.whatsapphost.data.model.MeResponse
import com.tellevio.whatsapphost.data.model.MediaSendResponse
import com.tellevio.whatsapphost.data.model.MessageTemplatesResponse
import com.tellevio.whatsapphost.data.model.MessagesResponse
import com.tellevio.whatsapphost.data.model.PhoneNumbersResponse
import com.tellevio.whatsapphost.data.model.QuickRepliesResponse
import com.tellevio.whatsapphost.data.model.QuickReplyRequest
import com.tellevio.whatsapphost.data.model.QuickReplyResponse
import com.tellevio.whatsapphost.data.model.SendMessageRequest
import com.tellevio.whatsapphost.data.model.SendMessageResponse
import com.tellevio.whatsapphost.data.model.SendTemplateRequest
import com.tellevio.whatsapphost.data.model.TeamActionResponse
import com.tellevio.whatsapphost.data.model.TeamMembersResponse
import com.tellevio.whatsapphost.data.model.ThemeRequest
import com.tellevio.whatsapphost.data.model.UpdatePermissionRequest
import com.tellevio.whatsapphost.data.model.UpdateStatusRequest
import com.tellevio.whatsapphost.data.model.UsageResponse
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming

// ─── Retrofit interface ────────────────────────────────────────────────────

interface ApiService {

    // ── Auth ──────────────────────────────────────────────────────────────
    @POST("auth/login")
    suspend fun login(@Body body: LoginRequest): Response<LoginResponse>

    /**
     * Returns the signed-in user, which the server can only identify from the Authorization header
     * added by the interceptor.
     */
    @GET("auth/me")
    suspend fun me(): Response<MeResponse>

    /**
     * The password and theme updates both use PUT and get back only a GenericResponse, not the
     * updated user.
     */
    @PUT("auth/password")
    suspend fun changePassword(@Body body: ChangePasswordRequest): Response<GenericResponse>

    @PUT("auth/theme")
    suspend fun updateTheme(@Body body: ThemeRequest): Response<GenericResponse>

    // ── Conversations ─────────────────────────────────────────────────────
    @GET("conversations")
    suspend fun getConversations(): Response<ConversationsResponse>

    /**
     * The Long id is converted to text and substituted into the {id} segment of the path.
     */
    @POST("conversations/{id}/mark-unread")
    suspend fun markConversationUnread(@Path("id") conversationId: Long): Response<GenericResponse>

    // ── Messages ──────────────────────────────────────────────────────────
    @GET("messages")
    suspend fun getMessages(@Query("conversation_id") conversationId: Long): Response<MessagesResponse>

    /**
     * Plain and template sends share SendMessageResponse, so callers can handle both the same way.
     */
    @POST("messages/send")
    suspend fun sendMessage(@Body body: SendMessageRequest): Response<SendMessageResponse>

    @POST("messages/send-template")
    suspend fun sendTemplateMessage(@Body body: SendTemplateRequest): Response<SendMessageResponse>

    /**
     * A multipart request in which "to" and "phoneNumberId" are named text parts. The file part is
     * unnamed here because a MultipartBody.Part carries its own name and filename.
     */
    @Multipart
    @POST("messages/send-media")
    suspend fun sendMedia(
        @Part("to") to: RequestBody,
        @Part("phoneNumberId") phoneNumberId: RequestBody,
        @Part file: MultipartBody.Part,
    ): Response<MediaSendResponse>

    @GET("media/{messageId}")
    @Streaming
    suspend fun downloadMedia(@Path("messageId") messageId: Long): Response<ResponseBody>

    // ── Search ────────────────────────────────────────────────────────────
    @GET("search")
    suspend fun search(@Query("q") query: String): Response<ConversationsResponse>

    // ── Account ───────────────────────────────────────────────────────────
    @GET("account")
    suspend fun getAccount(): Response<AccountResponse>

    /**
     * Usage lives under the account path but has its own response type, separate from getAccount.
     */
    @GET("account/usage")
    suspend fun getUsage(): Response<UsageResponse>

    /**
     * A body-less POST under the users path, not under account.
     */
    @POST("users/cancel-subscription")
    suspend fun cancelSubscription(): Response<CancelSubscriptionResponse>

    /**
     * Lists the phone numbers available to the account.
     */
    @GET("phone-numbers")
    suspend fun getPhoneNumbers(): Response<PhoneNumbersResponse>

    // ── Quick replies ─────────────────────────────────────────────────────
    @GET("quick-replies")
    suspend fun getQuickReplies(): Response<QuickRepliesResponse>

    /**
     * Adding a reply returns a QuickReplyResponse, while update and delete below return only a
     * GenericResponse.
     */
    @POST("quick-replies")
    suspend fun addQuickReply(@Body body: QuickReplyRequest): Response<QuickReplyResponse>

    /**
     * Takes the same request type as add, with the target id carried in the path.
     */
    @PUT("quick-replies/{id}")
    suspend fun updateQuickReply(@Path("id") id: Long, @Body body: QuickReplyRequest): Response<GenericResponse>

    /**
     * The reply is identified by its path id alone, with no request body.
     */
    @DELETE("quick-replies/{id}")
    suspend fun deleteQuickReply(@Path("id") id: Long): Response<GenericResponse>

    // ── Templates ─────────────────────────────────────────────────────────
    @GET("message-templates")
    suspend fun getMessageTemplates(): Response<MessageTemplatesResponse>

    // ── Notifications ─────────────────────────────────────────────────────
    @POST("notifications/device-token")
    suspend fun registerDeviceToken(@Body body: DeviceTokenRequest): Response<GenericResponse>

    @HTTP(method = "DELETE", path = "notifications/device-token", hasBody = true)
    suspend fun unregisterDeviceToken(@Body body: DeviceTokenRequest): Response<GenericResponse>

    // ── Team ──────────────────────────────────────────────────────────────
    @GET("users")
    suspend fun getTeamMembers(): Response<TeamMembersResponse>

    /**
     * Adding, deleting and updating team members all return TeamActionResponse.
     */
    @POST("users")
    suspend fun addTeamMember(@Body body: AddTeamMemberRequest): Response<TeamActionResponse>

    /**
     * The member is identified by the path id and no body is sent.
     */
    @DELETE("users/{id}")
    suspend fun deleteTeamMember(@Path("id") userId: Long): Response<TeamActionResponse>

    /**
     * Status and permission are changed through separate endpoints, each taking the user id in the
     * path and its own request body.
     */
    @PUT("users/{id}/status")
    suspend fun updateTeamMemberStatus(
        @Path("id") userId: Long,
        @Body body: UpdateStatusRequest,
    ): Response<TeamActionResponse>

    /**
     * Uses the same path shape as the status call, with a permission request body.
     */
    @PUT("users/{id}/permission")
    suspend fun updateTeamMemberPermission(
        @Path("id") userId: Long,
        @Body body: UpdatePermissionRequest,
    ): Response<TeamActionResponse>

    /**
     * The audit log is read from under the users path.
     */
    @GET("users/audit-log")
    suspend fun getAuditLog(): Response<AuditLogResponse>
}
