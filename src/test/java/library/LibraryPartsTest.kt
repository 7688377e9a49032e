/*
 * These tests check library parts through their public behaviour, under Robolectric so that
 * android.os.Parcel works on the JVM. Screen parameter objects must come back equal after a Parcel
 * round trip. A sealed JSON type must encode and decode each subtype under a "type" discriminator,
 * with an Unknown fallback. Response objects must expose their app info and errors, enum switch
 * maps must number constants from 1, and the logging factory must keep the dependencies it was
 * given.
 */
package library

import api.ApiError
import api.ResponseMeta
import api.products.ProductsResponse
import app.billing.EnumSwitchMaps
import appdata.AppInfoData
import appinfo.AppInfoDto
import android.os.Parcel
import android.os.Parcelable
import com.obvator.welritec.paylibnative.ui.common.PaymentReturnCode
import com.obvator.welritec.paylibnative.ui.screens.paymentsuccess.PaymentSuccessFragmentParameters
import com.obvator.welritec.paylibnative.ui.screens.webpayment.viewobjects.WebScreenStartParams
import invoice.InvoicePaymentParamJson
import invoice.PaymentKind
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import product.Product
import products.ProductType
import products.SubscriptionState
import purchase.BuyApplicationResponse
import welritec.logging.WelritecLoggingComponent
import welritec.logging.WelritecLoggingDependencies
import welritec.logging.WelritecLoggingFactory

@RunWith(RobolectricTestRunner::class)
class LibraryPartsTest {

    /**
     * Writes the value with flags 0, then rewinds the parcel to position 0 so that the creator
     * reads from the start rather than after the written data, and recycles the parcel only once
     * the copy is built.
     */
    private fun <T : Parcelable> roundTrip(value: T, creator: Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun paymentScreenParametersSurviveAParcel() {
        val withCode = PaymentSuccessFragmentParameters(true, PaymentReturnCode("00"), "12.50", false, "Thanks")
        assertEquals(withCode, roundTrip(withCode, PaymentSuccessFragmentParameters.CREATOR))
        // Leaves the remaining constructor arguments, including the return code set in the first
        // case, at their defaults, so the defaulted fields must survive the parcel as well.
        val withoutCode = PaymentSuccessFragmentParameters(false, isSubscription = true)
        assertEquals(withoutCode, roundTrip(withoutCode, PaymentSuccessFragmentParameters.CREATOR))
        val web = WebScreenStartParams(true, false, "https://pay.invalid/1", true)
        assertEquals(web, roundTrip(web, WebScreenStartParams.CREATOR))
    }

    @Test
    fun invoiceParamsRoundTripEachThroughItsOwnType() {
        val serializer = InvoicePaymentParamJson.serializer()
        // Each subtype must decode back to an equal instance through the one sealed serializer,
        // the Unknown subtype included.
        listOf(
            InvoicePaymentParamJson.Deeplink("app://pay"), InvoicePaymentParamJson.PaymentInstrumentValue("card-1"),
            InvoicePaymentParamJson.PaymentSystemOrderId("42"), InvoicePaymentParamJson.PaymentType(PaymentKind.MOBILE),
            InvoicePaymentParamJson.PaymentUrl("https://pay.invalid"), InvoicePaymentParamJson.Unknown("x"),
        ).forEach { assertEquals(it, Json.decodeFromString(serializer, Json.encodeToString(serializer, it))) }

        // The "type" field carries this prefix plus the subtype name, and PaymentKind.CARD encodes
        // as "card", as the expected JSON below shows.
        val prefix = "com.obvator.welritec.paylibpayment.impl.domain.network.response.invoice.InvoicePaymentParamJson"
        assertEquals("""{"type":"$prefix.PaymentType","value":"card"}""",
            Json.encodeToString(serializer, InvoicePaymentParamJson.PaymentType(PaymentKind.CARD)))
        // A type name that matches no subtype must still decode, falling back to Unknown and
        // keeping the value.
        assertEquals(InvoicePaymentParamJson.Unknown("v"), Json.decodeFromString(serializer, """{"type":"$prefix.Refund","value":"v"}"""))
        assertEquals(InvoicePaymentParamJson.Unknown("v"), Json.decodeFromString(serializer, """{"value":"v"}"""))
    }

    @Test
    fun responsesBuildAndCarryTheirAppInfo() {
        val bought = BuyApplicationResponse(ResponseMeta(), 0, null, null, null, AppInfoData("com.example.app", "app-1"))
        assertEquals(AppInfoDto("com.example.app", "app-1"), bought.toAppInfoDto())
        assertNull(bought.copy(appInfo = null).toAppInfoDto())
        // Declared as api.core.ApiResponse so that code and errors are read through the shared
        // base type: here 404 and one error.
        val products: api.core.ApiResponse = ProductsResponse(null, 404, "not found", null, listOf(ApiError()), listOf(Product()))
        assertEquals(listOf(404, 1), listOf(products.code, products.errors!!.size))
    }

    @Test
    fun switchMapsGiveEachConstantItsCase() {
        // Maps are indexed by ordinal and give 1-based case numbers in declaration order; for
        // example, the third ProductType constant maps to 3.
        assertEquals(listOf(1, 2, 3, 4), ProductType.values().map { EnumSwitchMaps.productTypeSwitchMap[it.ordinal] })
        assertEquals(listOf(1, 2), SubscriptionState.values().map { EnumSwitchMaps.subscriptionStateSwitchMap[it.ordinal] })
    }

    @Test
    fun loggingIsBuiltFromItsDependencies() {
        val dependencies = object : WelritecLoggingDependencies {}
        val logging = WelritecLoggingFactory.createLogging(dependencies) as WelritecLoggingComponent
        // assertSame requires the component to hold the very object it was given, not an equal
        // copy.
        assertSame(dependencies, logging.dependencies)
    }
}
