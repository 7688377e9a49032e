/*
 * Turns an upstream error into a success with a value computed from that error, while upstream
 * values pass straight through. OnErrorReturnObserver forwards the upstream Disposable unchanged
 * and guards both outcomes with one flag, so only the first outcome is forwarded.
 */
package reactive.single

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import core.Disposable

internal class SingleOnErrorReturn<T>(
    private val upstream: Single<T>,
    private val mapper: (Throwable) -> T,
) : Single<T>() {

    override fun subscribe(downstream: SingleObserver<T>) {
        // Each subscription gets its own observer, so the flag belongs to one subscriber.
        val observer = OnErrorReturnObserver(downstream, this)
        upstream.subscribe(observer)
    }

    private class OnErrorReturnObserver<T>(
        private val downstream: SingleObserver<T>,
        private val parent: SingleOnErrorReturn<T>,
    ) : SingleObserver<T>, Disposable {

        private val disposed = AtomicBoolean()
        private val disposable: AtomicReference<Disposable?> = AtomicReference(null)

        override fun isDisposed(): Boolean {
            return disposed.get()
        }

        override fun onSubscribe(d: Disposable) {
            downstream.onSubscribe(d)
        }

        override fun dispose() {
            if (disposed.compareAndSet(false, true)) {
                disposable.getAndSet(null)?.dispose()
            }
        }

        override fun onError(e: Throwable) {
            // The flag makes mapper run at most once; any success or error arriving after it is
            // dropped.
            if (disposed.compareAndSet(false, true)) {
                runCatching {
                    // Example: an IOException with mapper { -1 } reaches the downstream as
                    // onSuccess(-1).
                    parent.mapper(e)
                }.onSuccess { value ->
                    downstream.onSuccess(value)
                }.onFailure { error ->
                    downstream.onError(error)
                }
            }
        }

        override fun onSuccess(value: T) {
            if (disposed.compareAndSet(false, true)) {
                downstream.onSuccess(value)
            }
        }
    }
}

/**
 * An upstream error becomes a success with mapper's value; a throw from mapper is the new error.
 */
public fun <T> Single<T>.onErrorReturn(mapper: (Throwable) -> T): Single<T> {
    return SingleOnErrorReturn(this, mapper)
}
