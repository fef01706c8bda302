/*
 * Builds the activity's whole Compose UI. First it turns the stored theme preference into a dark
 * or light flag, which drives both the status bar icons and the app theme. Inside the theme it
 * checks once for an app update and, unless the user dismissed it, shows a dialog that can start a
 * background download. It then hosts navigation, starting at the conversation list or the login
 * screen depending on the login state the activity passed in.
 */
package com.tellevio.whatsapphost

import android.widget.Toast
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.core.view.WindowCompat
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.tellevio.whatsapphost.data.TokenStore
import com.tellevio.whatsapphost.data.model.AppReleaseDto
import com.tellevio.whatsapphost.ui.theme.WhatsAppHostTheme
import com.tellevio.whatsapphost.ui.update.AppUpdateDialog

internal class MainActivityOnCreateContent(
    private val tokenStore: TokenStore,
    private val initialTheme: String,
    private val activity: MainActivity,
    private val startedLoggedIn: Boolean,
) {
    @Composable
    fun Content() {
        val dark = themeIsDark()
        // Keep the system bar appearance in step with the resolved theme
        DisposableEffect(dark) {
            // Light status bars mean dark icons, so they are enabled only when the theme is not
            // dark.
            WindowCompat.getInsetsController(activity.window, activity.window.decorView)
                .isAppearanceLightStatusBars = !dark
            // Nothing needs undoing, because the next theme change simply sets the flag again.
            onDispose { }
        }
        WhatsAppHostTheme(darkTheme = dark) {
            // The update result is only remembered, so recreating the activity runs the check
            // again. The dismissal is saveable, so it survives recreation and keeps the dialog
            // hidden.
            var availableUpdate by remember { mutableStateOf<AppReleaseDto?>(null) }
            var updateDismissed by rememberSaveable { mutableStateOf(false) }

            LaunchedEffect(Unit) {
                // Any exception from the check becomes null, which means no dialog is shown.
                availableUpdate = runCatching { UpdateChecker.check(BuildConfig.VERSION_CODE) }.getOrNull()
            }

            val update = availableUpdate?.takeIf { !updateDismissed }
            if (update != null) {
                // Keyed on activity and update, so the callback is rebuilt if either one changes.
                val startDownload = remember(activity, update) {
                    {
                        ApkDownloader.enqueue(activity, update)
                        Toast.makeText(
                            activity,
                            "Downloading update in background…",
                            Toast.LENGTH_SHORT,
                        ).show()
                        // Closes the dialog once the download has been queued.
                        updateDismissed = true
                    }
                }
                val dismiss = remember { { updateDismissed = true } }
                AppUpdateDialog(
                    release = update,
                    onDownload = startDownload,
                    onDismiss = dismiss,
                )
            }

            val navController = rememberNavController()
            NavHost(
                navController = navController,
                startDestination = if (startedLoggedIn) "conversations" else "login",
            ) {
                composable("login") { loginScreen(navController) }
                composable("conversations") { conversationsScreen(navController) }
                composable("settings") { settingsScreen(navController) }
                composable("team") { teamScreen(navController) }
                composable("audit_log") { auditLogScreen(navController) }
                // The conversation id is a required Int path segment. Phone and title are path
                // segments that fall back to empty strings. PhoneNumberId and via are optional
                // query parameters that also default to empty strings.
                composable(
                    "chat/{conversationId}/{phone}/{title}" +
                        "?phoneNumberId={phoneNumberId}&via={via}",
                    arguments = listOf(
                        navArgument("conversationId") { type = NavType.IntType },
                        navArgument("phone") { type = NavType.StringType; defaultValue = "" },
                        navArgument("title") { type = NavType.StringType; defaultValue = "" },
                        navArgument("phoneNumberId") { type = NavType.StringType; defaultValue = "" },
                        navArgument("via") { type = NavType.StringType; defaultValue = "" },
                    ),
                ) { chatScreen(navController) }
            }
        }
    }

    @Composable
    private fun themeIsDark(): Boolean {
        val theme by tokenStore.themeFlow.collectAsState(initial = initialTheme)
        // Only the exact strings "dark" and "light" force a mode. Any other stored value follows
        // the system setting.
        return when (theme) {
            "dark" -> true
            "light" -> false
            else -> isSystemInDarkTheme()
        }
    }
}
