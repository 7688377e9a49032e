/*
 * Encodes InvoicePaymentParamJson subclasses to one flat JSON object and decodes them back. Both
 * directions go through the single map from subclass to generated serializer. Encoding looks the
 * serializer up by the value's runtime class. Decoding matches the type text against each
 * serializer's serial name. Because the encoder and decoder are cast to their JSON forms, this
 * serializer works only with the Json format.
 */
package invoice

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject

/**
 * A JSON object whose "type" is the subclass's serial name, beside that subclass's own fields. A
 * missing or unknown type decodes to Unknown with the "value" text.
 */
object InvoicePaymentParamJsonSerializer : KSerializer<InvoicePaymentParamJson> {

    private const val TYPE = "type"

    /**
     * Encoding a subclass that is not in this map throws NoSuchElementException from getValue,
     * while decoding an unmatched type falls back to Unknown instead.
     */
    private val serializers: Map<Class<out InvoicePaymentParamJson>, KSerializer<out InvoicePaymentParamJson>> = mapOf(
        InvoicePaymentParamJson.Deeplink::class.java to InvoicePaymentParamJson.Deeplink.serializer(),
        InvoicePaymentParamJson.PaymentInstrumentValue::class.java to InvoicePaymentParamJson.PaymentInstrumentValue.serializer(),
        InvoicePaymentParamJson.PaymentSystemOrderId::class.java to InvoicePaymentParamJson.PaymentSystemOrderId.serializer(),
        InvoicePaymentParamJson.PaymentType::class.java to InvoicePaymentParamJson.PaymentType.serializer(),
        InvoicePaymentParamJson.PaymentUrl::class.java to InvoicePaymentParamJson.PaymentUrl.serializer(),
        InvoicePaymentParamJson.Unknown::class.java to InvoicePaymentParamJson.Unknown.serializer(),
    )

    /**
     * The descriptor names only the type element; the fields that follow come from each subclass's
     * own descriptor.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
        "com.obvator.welritec.paylibpayment.impl.domain.network.response.invoice.InvoicePaymentParamJson"
    ) {
        element<String>(TYPE)
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: InvoicePaymentParamJson) {
        // Under any format other than Json, this cast throws ClassCastException.
        val output = encoder as JsonEncoder
        val serializer = serializers.getValue(value.javaClass) as KSerializer<InvoicePaymentParamJson>
        val fields = output.json.encodeToJsonElement(serializer, value).jsonObject
        // Map plus keeps the right-hand entries on a key clash, so a subclass field that is itself
        // called type would replace the serial name written here.
        output.encodeJsonElement(JsonObject(mapOf(TYPE to JsonPrimitive(serializer.descriptor.serialName)) + fields))
    }

    override fun deserialize(decoder: Decoder): InvoicePaymentParamJson {
        val input = decoder as JsonDecoder
        val element = input.decodeJsonElement().jsonObject
        // A type that is missing, is not a primitive, or is JSON null gives null here, and null
        // matches no serial name.
        val type = (element[TYPE] as? JsonPrimitive)?.contentOrNull
        // Example: an object with "value": "x" and no type decodes to Unknown("x"); if value is
        // also absent, the result is Unknown(null).
        val serializer = serializers.values.firstOrNull { it.descriptor.serialName == type }
            ?: return InvoicePaymentParamJson.Unknown((element["value"] as? JsonPrimitive)?.contentOrNull)
        // The type key is removed first, because a generated serializer under a Json that doesn't
        // ignore unknown keys would reject it.
        return input.json.decodeFromJsonElement(serializer, JsonObject(element - TYPE))
    }
}
