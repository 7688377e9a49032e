/*
 * Bridges a Flutter method channel to GdprHelper and ConsentHelper. onAttachedToEngine opens the
 * channel and stores the application context, and onMethodCall maps each incoming method name to a
 * helper call and answers through the MethodChannel.Result. The activity callbacks keep the
 * current activity for the IDFA methods, which need it rather than the context. Both references
 * live in the companion object, so method calls need an engine attach first, and the IDFA calls
 * also need an activity attach. dispatchCallback sends results the other way, invoking Dart
 * methods on the same channel.
 */
package gdpr.plugin

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import android.app.Activity
import android.content.Context
import gdpr.helper.ConsentHelper
import gdpr.helper.GdprHelper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class LibraryGdprPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    /**
     * Set in onAttachedToEngine; calling dispatchCallback before that throws, because the lateinit
     * property is still uninitialized.
     */
    private lateinit var channel: MethodChannel

    /**
     * Forwards only the two known commands, invoking the Dart method of the same name with result
     * as its argument. Any other command goes to GdprHelper.handleError and is not sent. The
     * plugin instance is passed to GdprHelper.checkGdpr and showIdfaForm below.
     */
    fun dispatchCallback(
        command: String,
        result: Any) {
        when (command) {
            "com.meldaro.flutter.library_gdpr.method_checkGDPRCallback" -> {
                channel.invokeMethod("com.meldaro.flutter.library_gdpr.method_checkGDPRCallback", result)
            }
            "com.meldaro.flutter.library_gdpr.method_checkGDPRError" -> {
                channel.invokeMethod("com.meldaro.flutter.library_gdpr.method_checkGDPRError", result)
            }
            else -> {
                GdprHelper.handleError("LibraryGdprPlugin.kt - no such command for callback: $command")
            }
        }
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    override fun onAttachedToEngine(
        flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger,
            "com.meldaro.flutter.library_gdpr.library_gdpr")
        channel.setMethodCallHandler(this)
        // Stored after the channel is ready; onMethodCall rejects every call while this is null.
        appContext = flutterPluginBinding.applicationContext
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    /**
     * The activity reference is kept across a configuration-change detach until the reattach
     * replaces it with the new activity; only onDetachedFromActivity clears it.
     */
    override fun onDetachedFromActivityForConfigChanges() {
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        // After this, every later method call gets the context_null error until the engine
        // attaches again.
        appContext = null
    }

    override fun onMethodCall(
        call: MethodCall,
        result: MethodChannel.Result) {
        // This check runs for every method, including those that use only the activity or no
        // context at all.
        if (appContext == null) {
            result.error("context_null", "Cotext is null", null)
            return
        }
        when (call.method) {
            "com.meldaro.flutter.library_gdpr.method_showPreference" -> {
                result.success(GdprHelper.showPreference(appContext!!))
            }
            "com.meldaro.flutter.library_gdpr.method_e" -> {
                // A missing message argument is passed on as an empty string.
                val errorMessage = if (call.hasArgument("com.meldaro.flutter.library_gdpr.argument_error_message"))
                    call.argument<String>("com.meldaro.flutter.library_gdpr.argument_error_message")!!
                else
                    ""
                result.success(GdprHelper.handleError(errorMessage))
            }
            "com.meldaro.flutter.library_gdpr.method_isEuropean" -> {
                result.success(GdprHelper.isEuropean(appContext!!))
            }
            "com.meldaro.flutter.library_gdpr.method_save" -> {
                // Without the result argument, false is saved.
                val saveResult = if (call.hasArgument("com.meldaro.flutter.library_gdpr.argument_result"))
                    call.argument<Boolean>("com.meldaro.flutter.library_gdpr.argument_result")!!
                else
                    false
                result.success(GdprHelper.save(appContext!!, saveResult))
            }
            "com.meldaro.flutter.library_gdpr.method_isPersonalized" -> {
                result.success(GdprHelper.isPersonalized(appContext!!))
            }
            "com.meldaro.flutter.library_gdpr.method_checkGDPR" -> {
                val repeat = if (call.hasArgument("com.meldaro.flutter.library_gdpr.argument_repeat"))
                    call.argument<Boolean>("com.meldaro.flutter.library_gdpr.argument_repeat")!!
                else
                    false
                // Both flags fall back to false when absent; this one is read under a key with a
                // different prefix from the other arguments.
                val isHuawei = if (call.hasArgument("com.whisperars.flutter.library_gdpr.argument_is_huawei"))
                    call.argument<Boolean>("com.whisperars.flutter.library_gdpr.argument_is_huawei")!!
                else
                    false
                // Stored on ConsentHelper before checkGdpr runs, so the check sees this call's
                // value.
                ConsentHelper.isHuawei = isHuawei
                result.success(GdprHelper.checkGdpr(
                    this,
                    appContext!!,
                    repeat)
                )
            }
            "com.meldaro.flutter.library_gdpr.method_checkIDFA" -> {
                // The result is handed to GdprHelper, which replies on it; with no activity the
                // reply is an error.
                if (activity != null) {
                    GdprHelper.checkIdfa(activity!!, result)
                } else {
                    result.error("activity_null", "Activity is null", null)
                }
            }
            "com.meldaro.flutter.library_gdpr.method_showIDFAForm" -> {
                if (activity != null) {
                    // As with checkIDFA, the result is handed on for GdprHelper to answer,
                    // together with the plugin instance.
                    GdprHelper.showIdfaForm(
                        this,
                        activity!!,
                        result)
                } else {
                    result.error("activity_null", "Activity is null", null)
                }
            }
            "com.meldaro.flutter.library_gdpr.method_isCompleted" -> {
                result.success(GdprHelper.isCompleted(appContext!!))
            }
            else -> {
                // Any method name not matched above is answered as not implemented.
                result.notImplemented()
            }
        }
    }

    /**
     * Replaces the activity that was kept through the configuration-change detach.
     */
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
        activity = binding.activity
    }

    /**
     * These fields are shared by all plugin instances in the process: the latest attach sets them,
     * and a detach on any instance clears them for all.
     */
    companion object {
        private var appContext: Context? = null
        private var activity: Activity? = null
    }
}
