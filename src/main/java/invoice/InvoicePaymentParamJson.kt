/*
 * Models one invoice payment parameter as a sealed set of six variants, each wrapping one optional
 * value, so a `when` over them can be exhaustive. The base type is serialized through
 * InvoicePaymentParamJsonSerializer, while each variant has its own generated serializer and a
 * fixed serial name.
 */
package invoice

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * This annotation on the sealed base makes InvoicePaymentParamJsonSerializer the serializer
 * wherever the static type is InvoicePaymentParamJson.
 */
@Serializable(with = InvoicePaymentParamJsonSerializer::class)
sealed class InvoicePaymentParamJson {

    /**
     * Each value defaults to null, so a variant built or decoded without its field still exists
     * but carries nothing.
     */
    @Serializable
    @SerialName("com.obvator.welritec.paylibpayment.impl.domain.network.response.invoice.InvoicePaymentParamJson.Deeplink")
    data class Deeplink(val value: String? = null) : InvoicePaymentParamJson()

    @Serializable
    @SerialName("com.obvator.welritec.paylibpayment.impl.domain.network.response.invoice.InvoicePaymentParamJson.PaymentInstrumentValue")
    data class PaymentInstrumentValue(val value: String? = null) : InvoicePaymentParamJson()

    @Serializable
    @SerialName("com.obvator.welritec.paylibpayment.impl.domain.network.response.invoice.InvoicePaymentParamJson.PaymentSystemOrderId")
    data class PaymentSystemOrderId(val value: String? = null) : InvoicePaymentParamJson()

    /**
     * Only this variant holds a PaymentKind instead of a String.
     */
    @Serializable
    @SerialName("com.obvator.welritec.paylibpayment.impl.domain.network.response.invoice.InvoicePaymentParamJson.PaymentType")
    data class PaymentType(val value: PaymentKind? = null) : InvoicePaymentParamJson()

    @Serializable
    @SerialName("com.obvator.welritec.paylibpayment.impl.domain.network.response.invoice.InvoicePaymentParamJson.PaymentUrl")
    data class PaymentUrl(val value: String? = null) : InvoicePaymentParamJson()

    @Serializable
    @SerialName("com.obvator.welritec.paylibpayment.impl.domain.network.response.invoice.InvoicePaymentParamJson.Unknown")
    data class Unknown(val value: String? = null) : InvoicePaymentParamJson()
}
