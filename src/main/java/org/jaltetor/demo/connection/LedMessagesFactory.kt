/*
 * Creates a new LedMessages instance on every call, as a no-argument factory function.
 */
package org.jaltetor.demo.connection

import org.jaltetor.demo.messages.LedMessages

internal object LedMessagesFactory: () -> LedMessages {

    override fun invoke(): LedMessages {
        return LedMessages()
    }
}
