/*
 * An AppError whose message is always the text Cancelled.
 */
package errors

class CancelledError : AppError("Cancelled")
