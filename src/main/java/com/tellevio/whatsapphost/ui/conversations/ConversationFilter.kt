/*
 * Enumerates exactly two filter choices, ALL and UNREAD, carrying no other state.
 */
package com.tellevio.whatsapphost.ui.conversations

enum class ConversationFilter { ALL, UNREAD }
