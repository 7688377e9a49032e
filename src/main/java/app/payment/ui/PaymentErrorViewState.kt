/*
 * Holds an optional trace id, its visibility, and a sandbox flag.
 */
package app.payment.ui

data class PaymentErrorViewState(
    val traceId: String?,
    val isTraceIdVisible: Boolean,
    val isSandbox: Boolean
)
