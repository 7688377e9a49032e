// Stand-in for Flutter's FlutterActivity (Flutter's Android embedding is not served): it does the
// engine's part only. On create it makes an engine, attaches it to this activity and has it
// configured, which by default registers the app's plugins through
// io.flutter.plugins.GeneratedPluginRegistrant, found by name as Flutter does; on destroy it
// cleans the engine up, detaches it and destroys it.
package io.flutter.embedding.android

import android.app.Activity
import android.content.Context
import android.os.Bundle
import io.flutter.embedding.engine.FlutterEngine

open class FlutterActivity : Activity() {

    var flutterEngine: FlutterEngine? = null
        private set

    val activity: Activity
        get() = this

    fun getContext(): Context = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val engine = FlutterEngine(this)
        flutterEngine = engine
        engine.plugins.attachToActivity(this)
        configureFlutterEngine(engine)
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
            .getMethod("registerWith", FlutterEngine::class.java)
            .invoke(null, flutterEngine)
    }

    open fun cleanUpFlutterEngine() {}

    override fun onDestroy() {
        cleanUpFlutterEngine()
        flutterEngine?.plugins?.detachFromActivity()
        flutterEngine?.destroy()
        flutterEngine = null
        super.onDestroy()
    }
}
