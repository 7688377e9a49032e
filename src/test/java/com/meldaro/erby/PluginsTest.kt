/*
 * Drives the in-app update plugin, the GDPR plugin and the banner view through the Dart messenger
 * of a running MainActivity. The device country is set through the shadow TelephonyManager's SIM
 * and network ISO codes and through the default locale. The activity is built lazily, so
 * deviceCountry can run before the first call sets it up.
 */
package com.meldaro.erby

import android.content.Context
import android.os.Looper
import android.telephony.TelephonyManager
import gdpr.helper.ConsentHelper
import gdpr.plugin.LibraryGdprPlugin
import io.flutter.plugin.common.MethodCall
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testing.NOT_IMPLEMENTED
import testing.Reply
import testing.call
import testing.listen
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class PluginsTest {

    private val gdpr = "com.meldaro.flutter.library_gdpr.library_gdpr"
    /**
     * Method and argument names share one prefix; these helpers add it to the short name.
     */
    private fun method(name: String) = "com.meldaro.flutter.library_gdpr.method_$name"
    private fun argument(name: String) = "com.meldaro.flutter.library_gdpr.argument_$name"
    private val defaultLocale = Locale.getDefault()
    private val controller = Robolectric.buildActivity(MainActivity::class.java)
    /**
     * Setup is deferred until first use, and the test keeps the controller so it can destroy the
     * activity later.
     */
    private val activity by lazy { controller.setup().get() }
    private val dart by lazy { activity.flutterEngine!!.dartExecutor.binaryMessenger }

    /**
     * The default locale is JVM-wide, so it is put back for the tests that follow.
     */
    @After
    fun restoreLocale() = Locale.setDefault(defaultLocale)

    /**
     * A blank ISO code counts as unknown, so GdprHelper moves on to the next source.
     */
    private fun deviceCountry(sim: String, network: String = "", locale: Locale = Locale.US) {
        val telephony = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
        telephony.setSimCountryIso(sim)
        telephony.setNetworkCountryIso(network)
        Locale.setDefault(locale)
    }

    private fun gdprCall(name: String, arguments: Map<String, Any>? = null) = dart.call(gdpr, method(name), arguments).answer

    @Test
    fun inAppUpdateAnswersThenAsksTheUpdateManager() {
        assertEquals("initialized...", dart.call("library_in_app_updates", "initialize").answer)
        val check = dart.call("library_in_app_updates", "check_app_update_on_native",
            hashMapOf("argument_current_version" to 3, "argument_days_delay" to 0))
        // The check answers at once; the work that follows runs only when the looper idles next.
        assertEquals("checking for updates on Android side...", check.answer)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(NOT_IMPLEMENTED, dart.call("library_in_app_updates", "update").answer)
    }

    @Test
    fun gdprConsentInEuropeIsAskedSavedAndReadBack() {
        deviceCountry("de")
        val callbacks = dart.listen(gdpr)
        // In Germany, before anything is saved, the form is shown, consent is not completed and
        // consent is not personalized.
        assertEquals(listOf(true, true, false, false),
            listOf(gdprCall("isEuropean"), gdprCall("showPreference"), gdprCall("isCompleted"), gdprCall("isPersonalized")))
        assertEquals(true, gdprCall("checkGDPR", mapOf("com.whisperars.flutter.library_gdpr.argument_is_huawei" to true)))
        assertTrue(ConsentHelper.isHuawei)

        // Saving stores the personalized key, and its presence alone makes the consent completed.
        assertEquals(true, gdprCall("save", mapOf(argument("result") to true)))
        assertEquals(listOf(true, true), listOf(gdprCall("isCompleted"), gdprCall("isPersonalized")))
        gdprCall("checkGDPR")
        gdprCall("checkGDPR", mapOf(argument("repeat") to true))
        assertEquals(true, gdprCall("checkIDFA"))
        assertEquals(true, gdprCall("showIDFAForm"))
        // There are four callbacks. The first check gives true, before anything is saved. The
        // check after saving gives false, since consent is completed. The check with repeat gives
        // true. The last true comes from showIDFAForm, which checks with repeat. checkIDFA answers
        // directly and sends no callback.
        assertEquals(listOf(true, false, true, true), callbacks.map { it.arguments })
        assertTrue(callbacks.all { it.method == method("checkGDPRCallback") })

        // Method e logs the given message and answers true.
        assertEquals(true, gdprCall("e", mapOf(argument("error_message") to "form failed")))
        assertEquals(NOT_IMPLEMENTED, gdprCall("loadForm"))
    }

    @Test
    fun outsideEuropeConsentIsCompleteAndPersonalized() {
        // The SIM country outranks the network's, so a US SIM puts the device outside Europe
        // despite a German network.
        deviceCountry("us", network = "de")
        val callbacks = dart.listen(gdpr)
        assertEquals(listOf(false, false, true, true),
            listOf(gdprCall("isEuropean"), gdprCall("showPreference"), gdprCall("isCompleted"), gdprCall("isPersonalized")))
        gdprCall("checkGDPR", mapOf(argument("repeat") to true))
        // Outside Europe even repeat gives false, since the form is needed only for European
        // countries.
        assertEquals(false, callbacks.single().arguments)
    }

    @Test
    fun countryFallsBackFromSimToNetworkToLocale() {
        // With no SIM country, the French network decides; the next calls reset the network to
        // blank, so the locale decides.
        deviceCountry("", network = "fr")
        assertEquals(true, gdprCall("isEuropean"))
        deviceCountry("", locale = Locale.GERMANY)
        assertEquals(true, gdprCall("isEuropean"))
        deviceCountry("", locale = Locale.CANADA)
        // Example: no SIM, no network and a Canadian locale give ca, which is not in the list, so
        // the answer is false.
        assertEquals(false, gdprCall("isEuropean"))
    }

    @Test
    fun unknownCountryAndUnattachedPluginGiveErrors() {
        // A blank SIM, a blank network and a locale with no country leave no country, so checkGDPR
        // sends the error callback instead of a boolean.
        deviceCountry("", locale = Locale(""))
        val callbacks = dart.listen(gdpr)
        gdprCall("checkGDPR")
        assertEquals(method("checkGDPRError"), callbacks.single().method)

        controller.pause().stop().destroy()
        // A new plugin never attached to an engine has no context, so it answers with the error
        // code context_null.
        val reply = Reply().also { LibraryGdprPlugin().onMethodCall(MethodCall(method("isEuropean"), null), it) }
        assertEquals("error:context_null", reply.answer)
    }

    @Test
    fun bannerViewIsMadeByItsFactoryAndAnswersNotImplemented() {
        val banner = activity.flutterEngine!!.platformViewsController.registry
            .createForDart(activity, "library_ads/banner", 7, hashMapOf("size" to "banner"))
        assertNotNull(banner.getView())
        assertEquals(NOT_IMPLEMENTED, dart.call("library_ads/banner_7", "load").answer)
        banner.dispose()
    }
}
