/*
 * Immutable record of one message with its direction and a Long timestamp.
 */
package org.jaltetor.demo.data.models

import org.jaltetor.demo.connection.MessageDirection

data class LogEntry(
    val direction: MessageDirection,
    val message: String,
    val timestamp: Long
)
