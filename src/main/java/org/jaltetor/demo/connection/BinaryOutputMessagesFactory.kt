/*
 * Supplies a new BinaryOutputMessages instance on every call, as a no-argument function object.
 */
package org.jaltetor.demo.connection

import org.jaltetor.demo.messages.BinaryOutputMessages

internal object BinaryOutputMessagesFactory: () -> BinaryOutputMessages {

    override fun invoke(): BinaryOutputMessages {
        return BinaryOutputMessages()
    }
}
