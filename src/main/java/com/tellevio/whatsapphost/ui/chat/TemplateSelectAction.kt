/*
 * Zero-argument callback that binds one message template to onSelect, passing that template on
 * click.
 */
package com.tellevio.whatsapphost.ui.chat

import com.tellevio.whatsapphost.data.model.MessageTemplateDto

internal class TemplateSelectAction(
    private val onSelect: (MessageTemplateDto) -> Unit,
    private val tpl: MessageTemplateDto
) : () -> Unit {
    override fun invoke() = onSelect(tpl)
}
