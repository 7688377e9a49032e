/*
 * Chains a Single whose value picks the next Single. FlatMapObserver waits for the upstream value,
 * then a FlatMapInner runs mapper on it, subscribes to the result and forwards that result's
 * outcome to the same downstream. The downstream only receives FlatMapObserver as its Disposable,
 * so disposing it releases the upstream and, once started, the inner subscription. Errors from the
 * upstream, from mapper or from the mapped Single each reach the downstream as onError. For
 * example, upstream value 2 with mapper { Single.just { it * 10 } } gives downstream
 * onSuccess(20).
 */
package reactive.single

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import core.Disposable

internal class SingleFlatMap<T, R>(
    private val upstream: Single<T>,
    private val mapper: (T) -> Single<R>,
) : Single<R>() {

    override fun subscribe(downstream: SingleObserver<R>) {
        val observer = FlatMapObserver<T, R>(downstream, this)
        upstream.subscribe(observer)
    }

    /**
     * Inner so it can call the enclosing SingleFlatMap's mapper; each outer success gets its own
     * instance.
     */
    inner class FlatMapInner : Disposable {

        private val disposed = AtomicBoolean()
        private val disposable: AtomicReference<Disposable?> = AtomicReference(null)

        override fun isDisposed(): Boolean {
            return disposed.get()
        }

        fun subscribeInner(downstream: SingleObserver<R>, value: T) {
            val observer = object : SingleObserver<R> {

                override fun onSubscribe(d: Disposable) {
                    // Does not forward onSubscribe downstream, which already received the outer
                    // observer; a dispose that came earlier releases the inner Disposable here.
                    disposable.compareAndSet(null, d)

                    if (isDisposed()) {
                        disposable.getAndSet(null)?.dispose()
                    }
                }

                override fun onError(e: Throwable) {
                    if (disposed.compareAndSet(false, true)) {
                        downstream.onError(e)
                    }
                }

                override fun onSuccess(value: R) {
                    if (disposed.compareAndSet(false, true)) {
                        downstream.onSuccess(value)
                    }
                }

            }

            // Disposal is checked before mapping and again before subscribing, so a dispose while
            // mapper runs keeps the mapped Single from being subscribed.
            if (!disposed.get()) {
                runCatching {
                    mapper(value)
                }.onSuccess { single ->
                    if (!disposed.get()) {
                        single.subscribe(observer)
                    }
                }.onFailure { error ->
                    if (!disposed.get()) {
                        observer.onError(error)
                    }
                }
            }
        }

        override fun dispose() {
            if (disposed.compareAndSet(false, true)) {
                disposable.getAndSet(null)?.dispose()
            }
        }
    }

    private class FlatMapObserver<T, R>(
        private val downstream: SingleObserver<R>,
        private val parent: SingleFlatMap<T, R>
    ) : SingleObserver<T>, Disposable {

        private val disposed = AtomicBoolean()
        private val disposable: AtomicReference<Disposable?> = AtomicReference(null)
        private val innerDisposable: AtomicReference<Disposable?> = AtomicReference(null)

        override fun isDisposed(): Boolean {
            return disposed.get()
        }

        override fun onSubscribe(d: Disposable) {
            disposable.compareAndSet(null, d)

            if (disposed.get()) {
                disposable.getAndSet(null)?.dispose()
                innerDisposable.getAndSet(null)?.dispose()
            }

            downstream.onSubscribe(this)
        }

        override fun onSuccess(value: T) {
            // The flag is claimed here, so a later upstream onError is dropped.
            if (disposed.compareAndSet(false, true)) {
                val inner = parent.FlatMapInner()
                // Stored before subscribing so that a dispose during the inner subscription can
                // reach it.
                innerDisposable.set(inner)
                inner.subscribeInner(downstream, value)
            }
        }

        override fun onError(e: Throwable) {
            if (disposed.compareAndSet(false, true)) {
                downstream.onError(e)
            }
        }

        override fun dispose() {
            if (disposed.compareAndSet(false, true)) {
                disposable.getAndSet(null)?.dispose()
            }
            // After the outer success the flag is already set, but the mapped single still runs.
            innerDisposable.getAndSet(null)?.dispose()
        }
    }
}

public fun <T, R> Single<T>.flatMap(mapper: (T) -> Single<R>): Single<R> {
    return SingleFlatMap(this, mapper)
}
