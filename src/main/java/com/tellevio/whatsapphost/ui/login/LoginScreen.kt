/*
 * Collects email and password and signs in through the auth repository from ServiceLocator, on a
 * coroutine scope tied to this composition. On success it tries to register a push token, then
 * navigates to conversations and drops login from the back stack. On failure it shows the returned
 * message and re-enables the button. The button stays disabled while a sign-in runs or while
 * either field is blank.
 */
package com.tellevio.whatsapphost.ui.login

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import com.tellevio.whatsapphost.data.repository.AuthResult
import com.tellevio.whatsapphost.di.ServiceLocator
import com.tellevio.whatsapphost.push.fcmToken
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

@Composable
fun LoginScreen(navController: NavController) {
    val context = LocalContext.current
    // Keyed on context, so the repository is looked up again only when the context changes.
    val authRepository = remember(context) { ServiceLocator.authRepository(context) }
    val scope = rememberCoroutineScope()

    // rememberSaveable keeps typed email and password across configuration changes, while
    // isSigningIn and error use plain remember and start fresh after recreation.
    var email by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    var isSigningIn by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // The error is cleared and the button disabled before the launch, so one tap starts exactly
    // one login.
    val signIn: () -> Unit = {
        isSigningIn = true
        error = null
        scope.launch {
            when (val result = authRepository.login(email, password)) {
                is AuthResult.Success -> {
                    // Runs before navigating, since leaving the screen cancels this scope.
                    registerPushTokenBlocking(context)
                    // popUpTo login with inclusive true removes this screen, so Back from
                    // conversations doesn't land on login again.
                    navController.navigate("conversations") {
                        popUpTo("login") { inclusive = true }
                    }
                }
                is AuthResult.Failure -> {
                    // Only this branch resets isSigningIn; on success the button stays disabled
                    // until the screen is gone.
                    error = result.message
                    isSigningIn = false
                }
            }
        }
    }

    Surface(modifier = Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text("WhatsApp Host", style = MaterialTheme.typography.headlineMedium)
            OutlinedTextField(
                value = email,
                onValueChange = { email = it },
                label = { Text("الإيميل") },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            OutlinedTextField(
                value = password,
                onValueChange = { password = it },
                label = { Text("الباسورد") },
                visualTransformation = PasswordVisualTransformation(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            error?.let {
                Text(it, color = MaterialTheme.colorScheme.error)
            }
            Button(
                onClick = signIn,
                enabled = !isSigningIn && email.isNotBlank() && password.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
            ) {
                if (isSigningIn) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(20.dp),
                        strokeWidth = 2.dp,
                    )
                } else {
                    Text("تسجيل الدخول")
                }
            }
        }
    }
}

/**
 * Best-effort push registration with a 3 s budget; any failure, including a missing FirebaseApp,
 * is ignored so it never blocks the login.
 */
private suspend fun registerPushTokenBlocking(context: Context) {
    try {
        // withTimeoutOrNull returns null instead of throwing once 3000 ms pass, so a slow token
        // fetch just skips registration; a null token skips it as well.
        withTimeoutOrNull(3_000) {
            fcmToken()?.let { ServiceLocator.notificationsRepository(context).registerDeviceToken(it) }
        }
    } catch (e: CancellationException) {
        // The screen left composition; don't go on to navigate from a cancelled scope.
        throw e
    } catch (e: Exception) {
        // Best-effort only.
    }
}
