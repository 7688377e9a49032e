// Stand-in for Flutter's MethodChannel (Flutter's Android embedding is not served); see BinaryMessenger.
package io.flutter.plugin.common

class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {

    fun interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    interface Result {
        fun success(result: Any?)
        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)
        fun notImplemented()
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) = messenger.setNativeHandler(name, handler)

    /**
     * Unlike Flutter's MethodChannel, which encodes the arguments with its codec, this passes the
     * arguments object unencoded to the Dart listener, if there is one.
     */
    fun invokeMethod(method: String, arguments: Any?) = messenger.sendToDart(name, MethodCall(method, arguments))
}
