/*
 * Supplies a new DeviceEnumerationMessages instance each time it is invoked, through the
 * function-type interface.
 */
package org.jaltetor.demo.connection

import org.jaltetor.demo.messages.DeviceEnumerationMessages

internal object DeviceEnumerationMessagesFactory: () -> DeviceEnumerationMessages {

    override fun invoke(): DeviceEnumerationMessages {
        return DeviceEnumerationMessages()
    }
}
