package com.tellevio.whatsapphost.data.model

/** Permission update request. */
data class UpdatePermissionRequest(val permission: String)
