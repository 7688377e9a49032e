/*
 * Holds what the mobile confirmation screen shows: loading, the description, the resend text, the
 * button and sandbox flags.
 */
package mobile.confirmation

data class MobileConfirmationViewState(
    val isLoading: Boolean,
    val maxSmsLength: Int,
    val description: Description,
    val resendText: ResendText,
    val buttonState: ButtonState,
    val isSandbox: Boolean,
) {

    sealed class Description {
        data class PhoneDescription(val text: String): Description()
        data class ErrorText(val text: String): Description()
    }

    /**
     * The resend area shows exactly one of three cases, and only MessageWithTimer carries text.
     */
    sealed class ResendText {
        object ResendAvailable: ResendText()
        object ResendUnavailable: ResendText()
        data class MessageWithTimer(val text: String): ResendText()
    }

    data class ButtonState(val enabled: Boolean)
}
