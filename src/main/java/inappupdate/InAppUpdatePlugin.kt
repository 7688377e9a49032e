/*
 * Bridges a Flutter method channel to the Play in-app update API and starts an immediate update
 * when an update is available and old enough. Calls from Dart arrive in onMethodCall. A check
 * request is answered at once, and then checkAppUpdate queries AppUpdateManager asynchronously and
 * launches the update flow on the activity. The activity comes from the ActivityAware callbacks,
 * so it must be attached before a check is requested.
 */
package inappupdate

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.util.HashMap

/** InAppUpdatePlugin */
class InAppUpdatePlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

	private lateinit var channel: MethodChannel
	/**
	 * Set on attach and reattach; because it is lateinit, reading it in checkAppUpdate before
	 * attachment throws.
	 */
	private lateinit var activity: Activity

	/**
	 * Passed to startUpdateFlowForResult to tag the activity result of the update flow.
	 */
	private val requestCode: Int = 101010

	/// 插件附加到 Flutter 引擎时调用
	override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
		channel = MethodChannel(flutterPluginBinding.binaryMessenger, "library_in_app_updates")
		channel.setMethodCallHandler(this)
	}

	/// 插件从 Flutter 引擎移除时调用
	override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
		channel.setMethodCallHandler(null)
	}

	override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
		when {
			call.method == "initialize" -> {
				result.success("initialized...")
			}
			call.method == "check_app_update_on_native" -> {
				// Dart gets this reply before the check runs, so it never learns the outcome; the
				// arguments must be a HashMap whose values are Int, or the casts below throw.
				result.success("checking for updates on Android side...")
				checkAppUpdate(call.arguments as HashMap<*, *>)
			}
			else -> {
				result.notImplemented()
			}
		}
	}

	private fun checkAppUpdate(
		configs: HashMap<*, *>
	) {
		val appUpdateManager: AppUpdateManager = AppUpdateManagerFactory.create(activity)
		val appUpdateInfoTask: Task<AppUpdateInfo> = appUpdateManager.appUpdateInfo
		val currentVersionCode: Int = configs["argument_current_version"] as Int
		val daysDelay: Int = configs["argument_days_delay"] as Int

		// A null staleness becomes -1, so an update of unknown age never passes, even with
		// daysDelay 0 (-1 >= 0 is false); with daysDelay 3, staleness 5 and immediate updates
		// allowed, the flow starts.
		val handleUpdateInfo = { info: AppUpdateInfo ->
			val shouldUpdate: Boolean = info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && (info.clientVersionStalenessDays() ?: -1) >= daysDelay && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
			if (shouldUpdate) {
				System.out.print("Update is available! Requesting...")
				appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, activity, requestCode)
			} else {
				System.out.print("No update available for now.")
			}
		}

		// The listener runs only after the Play query completes, long after this method has
		// returned.
		appUpdateInfoTask.addOnSuccessListener { handleUpdateInfo(it) }
	}

	// ActivityAware 回调方法
	override fun onAttachedToActivity(binding: ActivityPluginBinding) {
		activity = binding.activity
	}

	override fun onDetachedFromActivityForConfigChanges() {}

	override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
		// Replaces the activity after a configuration change so later flows launch on the current
		// one.
		activity = binding.activity
	}

	override fun onDetachedFromActivity() {}
}
