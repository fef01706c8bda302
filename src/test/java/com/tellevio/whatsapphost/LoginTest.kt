/*
 * Drives sign-in through MainActivity under Robolectric and then checks both the screen and what
 * TokenStore holds. The backend rule has the lower order, so it wraps the compose rule and is
 * running before the activity launches. LoginRulesTest runs without Robolectric and pins two
 * rules: how safeCall turns a failed Retrofit response into error text, and how server theme names
 * map to local ones.
 */
package com.tellevio.whatsapphost

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText as label
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.tellevio.whatsapphost.data.TokenStore
import com.tellevio.whatsapphost.data.remote.ApiCallHelper.safeCall
import com.tellevio.whatsapphost.di.ServiceLocator
import java.io.IOException
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response

@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @get:Rule(order = 0) val backend = Backend()
    @get:Rule(order = 1) val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())
    /**
     * This is a getter and not a stored value, because compose.activity exists only after the rule
     * has launched the activity.
     */
    private val store get() = ServiceLocator.tokenStore(compose.activity)

    /**
     * Finds the email and password fields as editable nodes matched by their label. A non-null
     * password replaces the account's stored one. An unknown user makes getValue throw.
     */
    private fun signIn(user: String, password: String? = null) {
        val (email, pw) = Backend.LOGINS.getValue(user)
        compose.onNode(hasSetTextAction() and label("الإيميل")).performTextInput(email)
        compose.onNode(hasSetTextAction() and label("الباسورد")).performTextInput(password ?: pw)
        compose.onNodeWithText("تسجيل الدخول").performClick()
    }

    @Test
    fun readOnlyMemberSignsInToConversationsWithProfileStored() {
        signIn("viewer")
        compose.waitForText("Mariam")
        runBlocking {
            // The viewer gets a token but may not send, and the profile's "light" theme is stored
            // from the login answer.
            assertTrue(store.currentToken() != null && !store.canSend())
            assertEquals("light", store.currentTheme())
        }
        // Back on the conversations screen finishes the activity, so no login screen is left
        // underneath it.
        compose.activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(compose.activity.isFinishing)
    }

    @Test
    fun rejectedLoginShowsServerErrorAndStays() {
        signIn("admin", "wrong")
        compose.waitForText("Invalid email or password")
        assertTrue(compose.hasText("تسجيل الدخول"))
        assertNull(runBlocking { store.currentToken() })
    }
}

class LoginRulesTest {
    /**
     * Runs safeCall with "d" as the fallback text and returns the failure's message, or null when
     * the call succeeds.
     */
    private fun err(call: suspend () -> Response<String>) =
        runBlocking { safeCall("d", call).exceptionOrNull()?.message }

    private fun bad(body: String) = Response.error<String>(400, body.toResponseBody())

    @Test
    fun errorTextIsErrorThenPrimitiveMessageElseDefault() {
        // The body's error field wins when it is a plain value. When it is an object, the message
        // field is used instead.
        assertEquals("E", err { bad("""{"error":"E","message":"M"}""") })
        assertEquals("M", err { bad("""{"error":{"x":1},"message":"M"}""") })
        // A body that is not JSON gives the fallback.
        assertEquals("d", err { bad("<html>") })
        // A 200 response with a null body still counts as a failure.
        assertEquals("d", err { Response.success<String>(null) })
        // A thrown IOException is caught and turned into a failure, but its message is not the
        // fallback.
        assertFalse(err { throw IOException() } in listOf("d", null))
    }

    /**
     * The mapping is case-sensitive: "Dark" and null both fall back to "system".
     */
    @Test
    fun serverThemeMapsToLightDarkOrSystem() = assertEquals(
        listOf("light", "dark", "system", "system", "system"),
        listOf("light", "dark", "system", null, "Dark").map(TokenStore::themeFromServer),
    )
}
