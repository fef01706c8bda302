/*
 * Covers an admin running the company team and reading the audit log. Through MainActivity it
 * tests the add, disable, permission and delete flows with their errors, the log's entries and the
 * refusal of a non-admin. The remaining tests call TeamViewModel or AdminRepository directly to
 * pin input trimming and how an error text is chosen when the server reports failure.
 */
package com.tellevio.whatsapphost

import android.app.Application
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.tellevio.whatsapphost.data.model.TeamActionResponse
import com.tellevio.whatsapphost.data.remote.ApiService
import com.tellevio.whatsapphost.data.repository.AdminRepository
import com.tellevio.whatsapphost.data.repository.AuthResult
import com.tellevio.whatsapphost.di.ServiceLocator
import com.tellevio.whatsapphost.ui.team.TeamViewModel
import java.lang.reflect.Proxy
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class TeamAuditTest {
    @get:Rule(order = 0) val backend = Backend("admin")
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>()
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val repo get() = ServiceLocator.adminRepository(app)

    /**
     * Counts the matching nodes, which tells how many members currently show a given permission
     * dropdown.
     */
    private fun count(t: String) = compose.onAllNodesWithText(t).fetchSemanticsNodes().size
    @Test
    fun teamAddsMembersActsOnThemAndShowsErrors() {
        compose.openSettings()
        compose.tap("فريق الشركة")
        compose.waitForText("Lina Viewer")
        compose.type("الاسم", "Noor")
        compose.type("الإيميل", "agent@example.com")
        // "Noor123" has 7 characters, so the add is refused on the device and nothing is sent.
        compose.type("الباسورد", "Noor123")
        compose.tap("إضافة العضو")
        compose.waitForText("لازم اسم وإيميل صحيحين")
        // Eight characters pass the local check, and the taken email is then refused by the
        // server, whose text is shown.
        compose.type("الباسورد", "Noor1234")
        compose.tap("إضافة العضو")
        compose.waitForText("Email is already in use")
        compose.type("الإيميل", "noor@example.com")
        compose.tap("قراءة فقط")
        compose.tap("إضافة العضو")
        // The new read-only member adds one more read-only dropdown, making two in all.
        compose.waitFor { count("قراءة فقط ▾") == 2 }
        compose.tap("تعطيل")
        compose.waitForText("معطّل")
        compose.tap("كامل الصلاحيات ▾")
        // The match is limited to the popup so the click hits the menu item and not another
        // read-only label on screen.
        compose.onNode(hasText("قراءة فقط") and hasAnyAncestor(isPopup())).performClick()
        compose.waitFor { count("قراءة فقط ▾") == 3 }
        compose.tap("حذف", 2)
        compose.waitFor { !compose.hasText("noor@") }
        // Deletes a member behind the screen's back, so the list shown is stale. The next delete
        // is expected to hit a member the server no longer has.
        runBlocking { repo.deleteTeamMember(3) }
        compose.tap("حذف", 1)
        compose.waitForText("User not found")
        compose.tap("إخفاء")
        compose.waitFor { !compose.hasText("User not found") }
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitForText("بيانات الحساب")
    }

    @Test
    fun addMemberTrimsTheNameButNotThePassword() {
        val vm = TeamViewModel(app)
        vm.onNameChange("  ")
        vm.onEmailChange("noor@example.com")
        // " Noor12 " reaches 8 characters only with its spaces, so it passes only if the password
        // is left untrimmed. The login below proves it was stored as typed.
        vm.onPasswordChange(" Noor12 ")
        vm.addMember()
        assertTrue(vm.state.value.addError!!.startsWith("لازم اسم"))
        // The name is trimmed, so the member is expected under "Noor" and not " Noor ".
        vm.onNameChange(" Noor ")
        vm.addMember()
        compose.waitFor { vm.state.value.members.any { it.userName == "Noor" } }
        val login = compose.bg { ServiceLocator.authRepository(app).login("noor@example.com", " Noor12 ") }
        assertTrue(login is AuthResult.Success)
    }

    @Test
    fun auditLogListsTeamActions() {
        // The member is added through the repository before the screen opens, so the log already
        // holds the user_added entry.
        runBlocking { repo.addTeamMember("Noor", "noor@example.com", "Noor1234", "full") }
        compose.openSettings()
        compose.tap("سجل الأحداث")
        compose.waitForText("user_added")
        assertTrue(compose.hasText("Sara Admin added Noor (noor@example.com)") && count("Sara Admin") == 2)
        compose.onNodeWithContentDescription("رجوع").performClick()
        compose.waitForText("بيانات الحساب")
    }

    @Test
    fun nonAdminIsRefusedTheAuditLogAndGetsNoAdminSection() {
        compose.openSettings()
        // Switches the stored session to the agent while the admin's settings are still open, so
        // the next server calls are made as a non-admin.
        compose.bg { ServiceLocator.authRepository(app).login("agent@example.com", "Agent12345") }
        compose.tap("سجل الأحداث")
        compose.waitForText("Admins only")
        compose.onNodeWithContentDescription("رجوع").performClick()
        compose.waitForText("بيانات الحساب")
        compose.onNodeWithContentDescription("Back").performClick()
        compose.waitFor { !compose.hasText("Gulf Bakery Co.") }
        compose.openSettings()
        assertFalse(compose.hasText("فريق الشركة"))
    }

    @Test
    fun refusedWritesFailWithTheServerTextElseTheDefault() {
        var error: String? = "Nope"
        // Every ApiService method on this proxy answers 200 with a failed TeamActionResponse that
        // carries the current value of error.
        val api = Proxy.newProxyInstance(ApiService::class.java.classLoader, arrayOf(ApiService::class.java)) { _, _, _ ->
            Response.success(TeamActionResponse(false, error))
        } as ApiService
        runBlocking {
            assertEquals("Nope", AdminRepository(api).addTeamMember("a", "b", "c", "full").exceptionOrNull()?.message)
            error = null
            // With no server text, the delete falls back to the repository's own message.
            assertEquals("تعذر حذف العضو", AdminRepository(api).deleteTeamMember(1).exceptionOrNull()?.message)
        }
    }
}
