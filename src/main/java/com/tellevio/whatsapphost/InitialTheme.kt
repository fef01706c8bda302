/*
 * Reads the stored theme preference once, so startup can seed the theme before the flow emits.
 */
package com.tellevio.whatsapphost

import com.tellevio.whatsapphost.data.TokenStore

internal suspend fun initialTheme(tokenStore: TokenStore) = tokenStore.currentTheme()
