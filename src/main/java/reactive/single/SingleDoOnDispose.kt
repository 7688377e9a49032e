/*
 * Wraps a Single so that a callback runs when the subscriber disposes it. DoOnDisposeObserver sits
 * between upstream and downstream: it keeps the upstream Disposable, hands itself to the
 * downstream as the Disposable, and forwards the outcome. One flag covers both disposal and
 * completion, so after a success or error, dispose does nothing and the callback does not run.
 */
package reactive.single

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import core.Disposable

internal class SingleDoOnDispose<T>(
    private val upstream: Single<T>,
    private val onDispose: () -> Unit,
) : Single<T>() {

    override fun subscribe(downstream: SingleObserver<T>) {
        val observer = DoOnDisposeObserver(downstream, parent = this)
        upstream.subscribe(observer)
    }

    private class DoOnDisposeObserver<T>(
        private val downstream: SingleObserver<T>,
        private val parent: SingleDoOnDispose<T>,
    ) : SingleObserver<T>, Disposable {

        private val disposed = AtomicBoolean()
        private val disposable: AtomicReference<Disposable?> = AtomicReference(null)

        override fun isDisposed(): Boolean {
            return disposed.get()
        }

        override fun onSubscribe(d: Disposable) {
            // Keeps only the first Disposable; if dispose already ran, it found nothing to
            // release, so the upstream is released here at once.
            disposable.compareAndSet(null, d)

            if (disposed.get()) {
                disposable.getAndSet(null)?.dispose()
            }

            downstream.onSubscribe(this)
        }

        override fun dispose() {
            // Only the first call runs the callback, and only if no outcome has arrived yet.
            if (disposed.compareAndSet(false, true)) {
                // The callback runs first; a failure in it is passed on to the downstream
                runCatching {
                    parent.onDispose()
                }.onFailure { error ->
                    disposable.getAndSet(null)?.dispose()
                    downstream.onError(error)
                }.onSuccess {
                    disposable.getAndSet(null)?.dispose()
                }
            }
        }

        override fun onError(e: Throwable) {
            if (disposed.compareAndSet(false, true)) {
                downstream.onError(e)
            }
        }

        override fun onSuccess(value: T) {
            if (disposed.compareAndSet(false, true)) {
                downstream.onSuccess(value)
            }
        }
    }
}
