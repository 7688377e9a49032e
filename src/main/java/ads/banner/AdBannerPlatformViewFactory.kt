/*
 * Builds the banner platform view that Flutter asks for, handing it the engine's messenger, the
 * view id and the creation arguments.
 */
package ads.banner

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import java.util.HashMap

class AdBannerPlatformViewFactory(
    private val messenger: BinaryMessenger,
) : PlatformViewFactory() {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // The arguments are cast to a nullable HashMap, so null passes through but any other type
        // throws ClassCastException.
        return AdBannerPlatformView(context, messenger, viewId, args as HashMap<*, *>?)
    }
}
