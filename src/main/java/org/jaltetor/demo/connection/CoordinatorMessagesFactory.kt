/*
 * Supplies a new CoordinatorMessages instance on every call, as a no-argument function object.
 */
package org.jaltetor.demo.connection

import org.jaltetor.demo.messages.CoordinatorMessages

internal object CoordinatorMessagesFactory: () -> CoordinatorMessages {

    override fun invoke(): CoordinatorMessages {
        return CoordinatorMessages()
    }
}
