// Stand-in for Flutter's ActivityAware and ActivityPluginBinding (Flutter's Android embedding is not served).
package io.flutter.embedding.engine.plugins.activity

import android.app.Activity

interface ActivityAware {
    fun onAttachedToActivity(binding: ActivityPluginBinding)
    fun onDetachedFromActivityForConfigChanges()
    fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding)
    fun onDetachedFromActivity()
}

class ActivityPluginBinding(val activity: Activity)
