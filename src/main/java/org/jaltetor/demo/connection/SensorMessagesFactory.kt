/*
 * A private function object, usable only inside this file, that builds SensorMessages.
 */
package org.jaltetor.demo.connection

import org.jaltetor.demo.messages.SensorMessages

/**
 * Each invoke builds a new SensorMessages, so callers never share one instance.
 */
private object SensorMessagesFactory : () -> SensorMessages {
    override operator fun invoke(): SensorMessages = SensorMessages()
}
