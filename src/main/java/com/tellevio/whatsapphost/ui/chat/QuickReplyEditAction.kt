/*
 * Zero-argument callback that binds one quick reply to the edit handler, passing that item on
 * click.
 */
package com.tellevio.whatsapphost.ui.chat

import com.tellevio.whatsapphost.data.model.QuickReplyDto

internal class QuickReplyEditAction(
    private val onEditClick: (QuickReplyDto) -> Unit,
    private val qr: QuickReplyDto
) : () -> Unit {
    override fun invoke() = onEditClick(qr)
}
