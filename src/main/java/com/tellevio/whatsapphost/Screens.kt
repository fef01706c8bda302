/*
 * Six one-line composable wrappers, each passing the NavController unchanged to the screen of the
 * same name in the ui packages; none adds state or logic of its own.
 */
package com.tellevio.whatsapphost

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.tellevio.whatsapphost.ui.audit.AuditLogScreen
import com.tellevio.whatsapphost.ui.chat.ChatScreen
import com.tellevio.whatsapphost.ui.conversations.ConversationsScreen
import com.tellevio.whatsapphost.ui.login.LoginScreen
import com.tellevio.whatsapphost.ui.settings.SettingsScreen
import com.tellevio.whatsapphost.ui.team.TeamScreen

// The NavHost's destinations, one screen each.
@Composable internal fun loginScreen(navController: NavController) = LoginScreen(navController)
@Composable internal fun conversationsScreen(navController: NavController) = ConversationsScreen(navController)
/**
 * ChatScreen reads conversationId, phone, title, phoneNumberId and via from the current back stack
 * entry's arguments, and uses 0 or empty values when they are absent.
 */
@Composable internal fun chatScreen(navController: NavController) = ChatScreen(navController)
@Composable internal fun settingsScreen(navController: NavController) = SettingsScreen(navController)
@Composable internal fun teamScreen(navController: NavController) = TeamScreen(navController)
@Composable internal fun auditLogScreen(navController: NavController) = AuditLogScreen(navController)
