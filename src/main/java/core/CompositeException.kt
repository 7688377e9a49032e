package core

import util.suppression.ThrowableHelper

/**
 * Holds several errors at once; each is also attached to it as a suppressed exception.
 */
public class CompositeException(vararg errors: Throwable) :
    RuntimeException("${errors.size} exceptions occurred") {

    public val exceptions: List<Throwable> = errors.toList()

    init {
        val helper = ThrowableHelper()
        exceptions.forEach { helper.addSuppressedSafely(this, it) }
    }
}
