/*
 * Zero-argument callback that binds one quick reply to onSelect, passing that item on click.
 */
package com.tellevio.whatsapphost.ui.chat

import com.tellevio.whatsapphost.data.model.QuickReplyDto

internal class QuickReplySelectAction(
    private val onSelect: (QuickReplyDto) -> Unit,
    private val qr: QuickReplyDto
) : () -> Unit {
    override fun invoke() = onSelect(qr)
}
