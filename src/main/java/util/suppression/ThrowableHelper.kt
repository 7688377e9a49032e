/*
 * Attaches a suppressed exception to a throwable through reflection and creates the default
 * Reporter. Both methods are open so subclasses can replace them. The reflective lookups run once,
 * when the nested object is first used.
 */
package util.suppression

import report.DefaultReporter
import report.Reporter
import java.lang.reflect.Method

internal open class ThrowableHelper {

    open fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        // When no matching addSuppressed method was found, the safe call skips it and nothing
        // happens.
        SuppressionReflection.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun createReporter(): Reporter {
        return DefaultReporter()
    }

    private object SuppressionReflection {
        val getSuppressedMethod: Method?
        val addSuppressedMethod: Method?

        init {
            val throwableMethods = Throwable::class.java.methods

            addSuppressedMethod = throwableMethods
                .firstOrNull { it.name == "addSuppressed" && it.parameterTypes.single() == Throwable::class.java }

            getSuppressedMethod = throwableMethods.firstOrNull { it.name == "getSuppressed" }
        }
    }
}
