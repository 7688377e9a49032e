// Stand-in for Flutter's BinaryMessenger (Flutter's Android embedding is not served): it carries
// method calls both ways inside one process, without a codec. The native side is the
// MethodChannels made on it; the Dart side is whoever calls callFromDart and listenFromDart.
package io.flutter.plugin.common

class BinaryMessenger {
    private val nativeHandlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()
    private val dartListeners = mutableMapOf<String, (MethodCall) -> Unit>()

    /** The channels that native code handles. */
    val channels: Set<String> get() = nativeHandlers.keys

    internal fun setNativeHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
        if (handler == null) nativeHandlers.remove(channel) else nativeHandlers[channel] = handler
    }

    internal fun sendToDart(channel: String, call: MethodCall) {
        dartListeners[channel]?.invoke(call)
    }

    /** A call from the Dart side; a channel with no handler answers not implemented, as Flutter does. */
    fun callFromDart(channel: String, call: MethodCall, result: MethodChannel.Result) {
        nativeHandlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
    }

    /** What the Dart side listens with on [channel]; it gets what native code invokes there. */
    fun listenFromDart(channel: String, listener: ((MethodCall) -> Unit)?) {
        if (listener == null) dartListeners.remove(channel) else dartListeners[channel] = listener
    }
}
