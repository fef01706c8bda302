package com.tellevio.whatsapphost.ui.chat

/**
 * Delay between polls, in milliseconds; 4_000 is four seconds.
 */
private const val POLL_INTERVAL_MS = 4_000L
