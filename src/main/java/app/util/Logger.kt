/*
 * Both methods accept a value and discard it, so calls have no effect.
 */
package app.util

object Logger {
    @Suppress("UNUSED_PARAMETER")
    fun logException(error: Exception) {
    }

    @Suppress("UNUSED_PARAMETER")
    fun logMessage(message: String) {
    }
}
