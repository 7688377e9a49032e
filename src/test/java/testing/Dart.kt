package testing

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

const val NOT_IMPLEMENTED = "notImplemented"

/** What the Dart side gets back for one call: the value, "error:<code>" or NOT_IMPLEMENTED. */
class Reply : MethodChannel.Result {
    val answers = mutableListOf<Any?>()
    val answer get() = answers.single()

    override fun success(result: Any?) { answers += result }
    override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answers += "error:$errorCode" }
    override fun notImplemented() { answers += NOT_IMPLEMENTED }
}

/** The Dart side calls [method] on [channel]. */
fun BinaryMessenger.call(channel: String, method: String, arguments: Any? = null): Reply =
    Reply().also { callFromDart(channel, MethodCall(method, arguments), it) }

/** The Dart side listens on [channel]; the list gets each call that native code makes there. */
fun BinaryMessenger.listen(channel: String): MutableList<MethodCall> =
    mutableListOf<MethodCall>().also { calls -> listenFromDart(channel) { calls += it } }
