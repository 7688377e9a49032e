package gdpr.helper

import android.app.Activity
import android.content.Context
import android.telephony.TelephonyManager
import android.util.Log
import gdpr.plugin.LibraryGdprPlugin
import io.flutter.plugin.common.MethodChannel
import java.util.Locale

/**
 * Consent rules: they apply in the EEA, the UK and Switzerland, told by the device's country. The
 * choice is kept through ConsentHelper; once stored, the consent is completed.
 */
object GdprHelper {

    private const val TAG = "LibraryGdpr"

    private val europeanCountries = setOf(
        "at", "be", "bg", "hr", "cy", "cz", "dk", "ee", "fi", "fr", "de", "gr", "hu", "is", "ie",
        "it", "lv", "li", "lt", "lu", "mt", "nl", "no", "pl", "pt", "ro", "sk", "si", "es", "se",
        "gb", "ch"
    )

    /** The SIM's country, else the network's, else the default locale's; null when none is known. */
    private fun country(context: Context): String? {
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        return listOf(telephony?.simCountryIso, telephony?.networkCountryIso, Locale.getDefault().country)
            .firstOrNull { !it.isNullOrBlank() }
            ?.lowercase(Locale.ROOT)
    }

    fun isEuropean(context: Context): Boolean = country(context) in europeanCountries

    fun showPreference(context: Context): Boolean = isEuropean(context)

    fun save(context: Context, personalized: Boolean): Boolean =
        ConsentHelper.preferences(context).edit().putBoolean(ConsentHelper.KEY_PERSONALIZED, personalized).commit()

    fun isPersonalized(context: Context): Boolean =
        !isEuropean(context) || ConsentHelper.preferences(context).getBoolean(ConsentHelper.KEY_PERSONALIZED, false)

    fun isCompleted(context: Context): Boolean =
        !isEuropean(context) || ConsentHelper.preferences(context).contains(ConsentHelper.KEY_PERSONALIZED)

    /** Sends whether the consent form is needed, or an error when no country can be told. */
    fun checkGdpr(plugin: LibraryGdprPlugin, context: Context, repeat: Boolean): Boolean {
        if (country(context) == null) {
            plugin.dispatchCallback(
                "com.meldaro.flutter.library_gdpr.method_checkGDPRError",
                "The device's country is unknown"
            )
        } else {
            val needsForm = isEuropean(context) && (repeat || !isCompleted(context))
            plugin.dispatchCallback("com.meldaro.flutter.library_gdpr.method_checkGDPRCallback", needsForm)
        }
        return true
    }

    /** Android has no tracking prompt: the answer is the stored choice. */
    fun checkIdfa(activity: Activity, result: MethodChannel.Result) {
        result.success(isPersonalized(activity))
    }

    fun showIdfaForm(plugin: LibraryGdprPlugin, activity: Activity, result: MethodChannel.Result) {
        result.success(checkGdpr(plugin, activity, true))
    }

    fun handleError(message: String): Boolean {
        Log.e(TAG, message)
        return true
    }
}
