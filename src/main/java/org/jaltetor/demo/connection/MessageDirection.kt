/*
 * Marks each log entry by its flow: incoming, outgoing, unknown or error.
 */
package org.jaltetor.demo.connection

enum class MessageDirection {

    INCOMING,

    OUTGOING,

    UNKNOWN,

    ERROR
}
