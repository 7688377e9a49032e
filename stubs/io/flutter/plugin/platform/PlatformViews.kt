// Stand-in for Flutter's platform views (Flutter's Android embedding is not served): factories are
// registered by view type, and the engine creates a view through one when the Dart side asks.
package io.flutter.plugin.platform

import android.content.Context
import android.view.View

interface PlatformView {
    fun getView(): View?
    fun dispose()
}

abstract class PlatformViewFactory {
    abstract fun create(context: Context, viewId: Int, args: Any?): PlatformView
}

class PlatformViewRegistry {
    private val factories = mutableMapOf<String, PlatformViewFactory>()

    fun registerViewFactory(viewType: String, factory: PlatformViewFactory): Boolean =
        factories.putIfAbsent(viewType, factory) == null

    /** The engine's part when the Dart side shows a view of [viewType]. */
    fun createForDart(context: Context, viewType: String, viewId: Int, args: Any?): PlatformView =
        factories.getValue(viewType).create(context, viewId, args)
}

class PlatformViewsController {
    val registry = PlatformViewRegistry()
}
