package gdpr.helper

import android.content.Context
import android.content.SharedPreferences

/**
 * The consent state kept on the device, and the flag the plugin sets before a check.
 */
object ConsentHelper {

    private const val PREFERENCES_NAME = "library_gdpr"
    const val KEY_PERSONALIZED = "personalized"

    var isHuawei = false

    fun preferences(context: Context): SharedPreferences =
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
}
