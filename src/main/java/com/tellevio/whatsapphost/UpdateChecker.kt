package com.tellevio.whatsapphost

import com.tellevio.whatsapphost.data.model.AppReleaseDto
import com.tellevio.whatsapphost.di.ServiceLocator

object UpdateChecker {
    /** The published release when it is newer than [versionCode], else null. */
    suspend fun check(versionCode: Int): AppReleaseDto? =
        ServiceLocator.appUpdateRepository().checkForUpdate()?.takeIf { it.versionCode > versionCode }
}
