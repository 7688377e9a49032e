package com.meldaro.erby

import android.app.Activity
import io.flutter.embedding.android.FlutterActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app as the host does: the Application from the manifest, then its launcher activity.
 * The README's start command runs it; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get() as FlutterActivity
        val engine = activity.flutterEngine!!
        println("Started ${app.javaClass.name} (${app.packageName}); ${activity.javaClass.name} resumed")
        println("Channels set: " + engine.dartExecutor.binaryMessenger.channels.sorted().joinToString())
        println("Plugins registered: " + engine.plugins.all.joinToString { it.javaClass.name })
    }
}
