// Stand-in for Flutter's engine (Flutter's Android embedding is not served): it runs no Dart. It
// holds the messenger that the Dart side talks through, the plugins, attached to the engine and
// to the activity, and the platform view registry.
package io.flutter.embedding.engine

import android.app.Activity
import android.content.Context
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformViewsController

class FlutterEngine(context: Context) {
    val dartExecutor = DartExecutor(BinaryMessenger())
    val plugins = PluginRegistry(FlutterPlugin.FlutterPluginBinding(context.applicationContext, dartExecutor.binaryMessenger))
    val platformViewsController = PlatformViewsController()

    fun destroy() = plugins.removeAll()
}

class DartExecutor(val binaryMessenger: BinaryMessenger)

class PluginRegistry(private val binding: FlutterPlugin.FlutterPluginBinding) {
    private val plugins = mutableListOf<FlutterPlugin>()
    val all: List<FlutterPlugin> get() = plugins
    private var activityBinding: ActivityPluginBinding? = null

    fun add(plugin: FlutterPlugin) {
        plugins += plugin
        plugin.onAttachedToEngine(binding)
        activityBinding?.let { (plugin as? ActivityAware)?.onAttachedToActivity(it) }
    }

    fun attachToActivity(activity: Activity) {
        val binding = ActivityPluginBinding(activity).also { activityBinding = it }
        plugins.filterIsInstance<ActivityAware>().forEach { it.onAttachedToActivity(binding) }
    }

    fun detachFromActivity() {
        activityBinding = null
        plugins.filterIsInstance<ActivityAware>().forEach { it.onDetachedFromActivity() }
    }

    fun removeAll() {
        plugins.forEach { it.onDetachedFromEngine(binding) }
        plugins.clear()
    }
}
