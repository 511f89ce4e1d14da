/*
 * Creates a new LightMessages instance on every call, as a no-argument factory function.
 */
package org.jaltetor.demo.connection

import org.jaltetor.demo.messages.LightMessages

internal object LightMessagesFactory: () -> LightMessages {

    override fun invoke(): LightMessages {
        return LightMessages()
    }
}
