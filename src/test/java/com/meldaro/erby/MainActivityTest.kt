/*
 * Runs MainActivity under Robolectric and checks its engine setup through the Dart messenger. The
 * plugin channels must answer and the banner view factory must be registered. The lifecycle
 * tracker must follow pause and resume. Notification clicks must reach Dart on the app events
 * channel, checked through the call and listen test helpers.
 */
package com.meldaro.erby

import android.content.Intent
import android.os.Looper
import ads.banner.AdBannerPlatformView
import db.ActivityLifecycleTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.NOT_IMPLEMENTED
import testing.call
import testing.listen

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val appEvents = "com.meldaro.erby/app_events"

    /**
     * The action and extra match what the reminder notifications put in their click intent; a null
     * profile id lets one test check that such clicks are dropped.
     */
    private fun clickIntent(profileId: String?) = Intent("notification_click").putExtra("profile_cloud_id", profileId)

    @Test
    fun appStartsWithItsEngineConfiguredAndPluginsRegistered() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        assertTrue(activity.application is Application)
        // The colour is an ARGB value; toInt keeps its bits, giving a negative Int.
        assertEquals(0xFFB6A9AF.toInt(), activity.window.statusBarColor)

        val engine = activity.flutterEngine!!
        val dart = engine.dartExecutor.binaryMessenger
        assertEquals("initialized...", dart.call("library_in_app_updates", "initialize").answer)
        // The GDPR plugin's method e, called with no arguments, still answers true.
        assertEquals(true, dart.call("com.meldaro.flutter.library_gdpr.library_gdpr", "com.meldaro.flutter.library_gdpr.method_e").answer)
        assertTrue(engine.platformViewsController.registry.createForDart(activity, "library_ads/banner", 1, null) is AdBannerPlatformView)

        // The tracker is private, so it is read by reflection; renaming that field breaks this
        // test.
        val tracker = MainActivity::class.java.getDeclaredField("lifecycleTracker")
            .apply { isAccessible = true }.get(activity) as ActivityLifecycleTracker
        assertSame(activity, tracker.foregroundActivity)
        // Pausing clears the tracked activity because it is the same instance; resuming sets it
        // again.
        controller.pause()
        assertNull(tracker.foregroundActivity)
        controller.resume()
        assertSame(activity, tracker.foregroundActivity)
        controller.pause().stop().destroy()
    }

    @Test
    fun analyticsChannelAnswersSetEnabledOnly() {
        val dart = Robolectric.buildActivity(MainActivity::class.java).setup().get().flutterEngine!!.dartExecutor.binaryMessenger
        assertEquals(true, dart.call("com.meldaro.erby/analytics", "setEnabled", false).answer)
        // Any analytics method other than setEnabled gets notImplemented.
        assertEquals(NOT_IMPLEMENTED, dart.call("com.meldaro.erby/analytics", "logEvent").answer)
    }

    @Test
    fun notificationClickOnLaunchReachesDart() {
        val controller = Robolectric.buildActivity(MainActivity::class.java, clickIntent("profile-1")).create()
        // The listener is attached before the main looper runs, so it catches the launch intent's
        // event, which is delivered only when the looper idles.
        val calls = controller.get().flutterEngine!!.dartExecutor.binaryMessenger.listen(appEvents)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("notificationClick", calls.single().method)
        assertEquals(mapOf("profileId" to "profile-1"), calls.single().arguments)
    }

    @Test
    fun notificationClickAsNewIntentReachesDartOnlyWithAProfileId() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val calls = controller.get().flutterEngine!!.dartExecutor.binaryMessenger.listen(appEvents)
        // A click without a profile id sends nothing to Dart.
        controller.newIntent(clickIntent(null))
        assertTrue(calls.isEmpty())
        controller.newIntent(clickIntent("profile-2"))
        // The event's arguments are a map holding the profile id under profileId.
        assertEquals(mapOf("profileId" to "profile-2"), calls.single().arguments)
    }
}
