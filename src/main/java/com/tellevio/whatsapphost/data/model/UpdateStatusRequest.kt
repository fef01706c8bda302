/*
 * Carries one required isActive flag with no default, so callers must always set it.
 */
package com.tellevio.whatsapphost.data.model

data class UpdateStatusRequest(
    val isActive: Boolean
)
