package io.flutter.plugins

import ads.banner.AdBannerPlatformViewFactory
import gdpr.plugin.LibraryGdprPlugin
import inappupdate.InAppUpdatePlugin
import io.flutter.embedding.engine.FlutterEngine

/**
 * Registers the app's plugins and platform views with the engine; FlutterActivity finds it by name.
 */
object GeneratedPluginRegistrant {

    @JvmStatic
    fun registerWith(flutterEngine: FlutterEngine) {
        flutterEngine.plugins.add(InAppUpdatePlugin())
        flutterEngine.plugins.add(LibraryGdprPlugin())
        flutterEngine.platformViewsController.registry.registerViewFactory(
            "library_ads/banner",
            AdBannerPlatformViewFactory(flutterEngine.dartExecutor.binaryMessenger)
        )
    }
}
