/*
 * The payment kinds, written in JSON as the lowercase names card and mobile.
 */
package invoice

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PaymentKind {
    @SerialName("card")
    CARD,

    @SerialName("mobile")
    MOBILE
}
