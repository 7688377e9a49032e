/*
 * Hosts the Flutter UI and connects it to native code through two method channels: one answers
 * analytics queries, and the other carries notification taps from native code to Dart. A
 * notification tap reaches the activity either as the launch intent in onCreate or later through
 * onNewIntent, and both paths end in handleNotificationIntent. At startup the activity also
 * connects a billing client and, once setup reports OK, asks it to show transactional in-app
 * messages, logging each result. Pause and resume are forwarded to a lifecycle tracker.
 */
package com.meldaro.erby

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.InAppMessageParams
import com.android.billingclient.api.InAppMessageParams.InAppMessageCategoryId
import com.android.billingclient.api.InAppMessageResult
import com.android.billingclient.api.InAppMessageResult.InAppMessageResponseCode
import com.android.billingclient.api.PurchasesUpdatedListener
import db.ActivityLifecycleTracker
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import app.util.Logger

class MainActivity : FlutterActivity() {

    /**
     * Null until configureFlutterEngine runs setupAppEventsChannel; handleNotificationIntent uses
     * a safe call, so an intent handled before then is dropped silently.
     */
    private var appEventsChannel: MethodChannel? = null
    /**
     * Channel names have to match the names the Dart side opens, or calls never connect.
     */
    private val analyticsChannelName = "com.meldaro.erby/analytics"
    private val appEventsChannelName = "com.meldaro.erby/app_events"

    private val lifecycleTracker = ActivityLifecycleTracker()

    override fun cleanUpFlutterEngine() {
        super.cleanUpFlutterEngine()
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // Both channels are registered on the engine's messenger each time an engine is
        // configured.
        setupAnalyticsChannel(flutterEngine)
        setupAppEventsChannel(flutterEngine)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 0xFFB6A9AF is above Int.MAX_VALUE, so Kotlin types it as Long; toInt() keeps the low 32
        // bits, giving the signed ARGB Int the window expects.
        window.statusBarColor = 0xFFB6A9AF.toInt()
        if (intent?.action == "notification_click") {
            // Posting defers the handling until after onCreate has returned, instead of running it
            // inside onCreate.
            Handler(Looper.getMainLooper()).post {
                handleIntentOnStart(this)
            }
        }
        // A billing failure is logged here and does not stop the activity from starting.
        try {
            checkPurchasesFixMessages()
        } catch (e: Exception) {
            Logger.logMessage("Error calling checkPurchasesFixMessages()")
            Logger.logException(e)
        }
    }

    /**
     * The connection is asynchronous: this method returns at once, and the in-app messages are
     * requested later from onBillingSetupFinished.
     */
    private fun checkPurchasesFixMessages() {
        val purchasesUpdatedListener: PurchasesUpdatedListener =
            PurchasesUpdatedListener { billingResult, purchases ->
            }

        val billingClient = BillingClient.newBuilder(getContext())
            .enablePendingPurchases()
            .setListener(purchasesUpdatedListener)
            .build()

        val billingClientStateListener: BillingClientStateListener = object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                Logger.logMessage("checkPurchasesFixMessages: onBillingServiceDisconnected")
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Any response code other than OK ends the flow without a log entry.
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    showInAppMessages(billingClient)
                }
            }
        }

        billingClient.startConnection(billingClientStateListener)
    }

    /**
     * Only the TRANSACTIONAL category is requested; the result arrives in the callback and is
     * handed to logInAppMessageResult.
     */
    private fun showInAppMessages(billingClient: BillingClient) {
        val inAppMessageParams = InAppMessageParams.newBuilder()
            .addInAppMessageCategoryToShow(InAppMessageCategoryId.TRANSACTIONAL)
            .build()
        billingClient.showInAppMessages(
            activity,
            inAppMessageParams
        ) { inAppMessageResult ->
            logInAppMessageResult(inAppMessageResult)
        }
    }

    private fun logInAppMessageResult(inAppMessageResult: InAppMessageResult) {
        // The two known response codes get fixed messages; any other code is logged with its raw
        // value.
        if (inAppMessageResult.responseCode == InAppMessageResponseCode.NO_ACTION_NEEDED) {
            Logger.logMessage("checkPurchasesFixMessages: showInAppMessages NO_ACTION_NEEDED")
        } else if (inAppMessageResult.responseCode == InAppMessageResponseCode.SUBSCRIPTION_STATUS_UPDATED) {
            Logger.logMessage("checkPurchasesFixMessages: showInAppMessages SUBSCRIPTION_STATUS_UPDATED")
        } else {
            Logger.logMessage("checkPurchasesFixMessages: unknow status - ${inAppMessageResult.responseCode}")
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // This handles intents that arrive while the activity is already running; other actions
        // are ignored.
        if (intent.action == "notification_click") {
            handleNotificationIntent(intent)
        }
    }

    override fun onPause() {
        super.onPause()
        // The tracker is told about the pause after the superclass has finished pausing.
        lifecycleTracker.onActivityPaused(this)
    }

    override fun onResume() {
        // On resume the tracker is told first, before the superclass resumes.
        lifecycleTracker.onActivityResumed(this)
        super.onResume()
    }

    private fun handleNotificationIntent(intent: Intent) {
        val profileId = intent.getStringExtra("profile_cloud_id")
        // Without the "profile_cloud_id" extra, nothing is sent to Dart.
        if (profileId != null) {
            appEventsChannel?.invokeMethod("notificationClick", mapOf("profileId" to profileId))
        }
    }

    private fun setupAnalyticsChannel(flutterEngine: FlutterEngine) {
        // The channel is not stored: its handler stays registered on the messenger and only
        // answers calls from Dart.
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, analyticsChannelName)
            .setMethodCallHandler { call, result ->
                if (call.method == "setEnabled") {
                    // Collection is always reported as enabled.
                    result.success(true)
                } else {
                    // Any other method name is reported back to Dart as not implemented.
                    result.notImplemented()
                }
            }
    }

    private fun setupAppEventsChannel(flutterEngine: FlutterEngine) {
        // The channel is kept in a field so that native code can call into Dart later.
        appEventsChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, appEventsChannelName)
        // Every call from Dart is rejected; the channel is only used for calls from native code to
        // Dart.
        appEventsChannel!!.setMethodCallHandler { call, result ->
            result.notImplemented()
        }
    }

    companion object{
        private fun handleIntentOnStart(activity: MainActivity) {
            // Reads activity.intent when the posted task runs, so it sees the activity's intent at
            // that moment.
            activity.handleNotificationIntent(activity.intent)
        }
    }

}
