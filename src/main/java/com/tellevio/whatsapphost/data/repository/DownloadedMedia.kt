package com.tellevio.whatsapphost.data.repository

import java.io.File

/** A media file saved to the cache directory, with the MIME type the server sent. */
data class DownloadedMedia(
    val file: File,
    val mimeType: String
)
