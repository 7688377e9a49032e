/*
 * Flutter platform view for a banner. Each instance opens its own method channel, hands Flutter a
 * blank View, and answers every channel call as not implemented. Disposing the view and fetching
 * it only write log lines.
 */
package ads.banner

import android.content.Context
import android.util.Log
import android.view.View
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import java.util.HashMap

class AdBannerPlatformView(
    context: Context,
    messenger: BinaryMessenger,
    viewId: Int,
    private val creationParams: HashMap<*, *>?,
) : PlatformView, MethodChannel.MethodCallHandler {

    /**
     * The view id in the channel name gives each embedded banner a separate channel, which this
     * instance handles.
     */
    private val channel = MethodChannel(messenger, "library_ads/banner_$viewId").also { it.setMethodCallHandler(this) }
    private val view = View(context)

    override fun dispose() {
        Log.e("", "Ads: disposing banner...")
    }

    override fun getView(): View {
        Log.e("", "Ads: getting view...")
        return view
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        result.notImplemented()
    }
}
