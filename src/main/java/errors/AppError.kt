/*
 * The base error with a message, open so that errors such as CancelledError can extend it.
 */
package errors

open class AppError(message: String) : Exception(message)
