/*
 * Supplies a new NetworkMessages instance on every call, as a no-argument function object.
 */
package org.jaltetor.demo.connection

import org.jaltetor.demo.messages.NetworkMessages

internal object NetworkMessagesFactory: () -> NetworkMessages {

    override fun invoke(): NetworkMessages {
        return NetworkMessages()
    }
}
