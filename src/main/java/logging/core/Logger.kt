/*
 * Sends each parser error's throwable to Timber at error level.
 */
package logging.core

import timber.log.Timber

/**
 * Error logging for the message parsers; each error goes to Timber.
 */
object Logger {
    fun error(e: Throwable) {
        Timber.e(e)
    }
}
