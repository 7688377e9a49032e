/*
 * Bridges a create source to one SingleObserver by letting only the first of dispose, error or
 * success take effect. Each of them flips the same atomic flag, and every later call finds the
 * flag set and does nothing.
 */
package reactive.single

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import core.Disposable

public class CreateEmitter<T>(
    private val downstream: SingleObserver<T>,
) : SingleEmitter<T>, Disposable {

    /**
     * Set by whichever terminal call wins the compareAndSet first; isDisposed only reads it.
     */
    private val disposed = AtomicBoolean()
    private val onDispose = AtomicReference<(() -> Unit)?>(null)

    override fun isDisposed(): Boolean {
        return disposed.get()
    }

    override fun dispose() {
        if (disposed.compareAndSet(false, true)) {
            onDispose.get()?.invoke()
        }
    }

    override fun error(e: Throwable) {
        if (disposed.compareAndSet(false, true)) {
            onDispose.get()?.invoke()
            downstream.onError(e)
        }
    }

    override fun success(value: T) {
        if (disposed.compareAndSet(false, true)) {
            onDispose.get()?.invoke()
            downstream.onSuccess(value)
        }
    }
}
