/*
 * Zero-argument callback that binds one quick reply to the delete handler, passing that item on
 * click.
 */
package com.tellevio.whatsapphost.ui.chat

import com.tellevio.whatsapphost.data.model.QuickReplyDto

internal class QuickReplyDeleteAction(
    private val onDeleteClick: (QuickReplyDto) -> Unit,
    private val qr: QuickReplyDto
) : () -> Unit {
    override fun invoke() = onDeleteClick(qr)
}
