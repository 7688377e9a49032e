/*
 * Transforms the upstream value with mapper; errors pass through unchanged, and a throw from
 * mapper becomes the downstream error.
 */
package reactive.single

import core.Disposable

internal class SingleMap<T, R>(
    private val upstream: Single<T>,
    private val mapper: (T) -> R,
) : Single<R>() {

    override fun subscribe(downstream: SingleObserver<R>) {
        val observer = MapObserver(downstream, parent = this)
        upstream.subscribe(observer)
    }

    private class MapObserver<T, R>(
        private val downstream: SingleObserver<R>,
        private val parent: SingleMap<T, R>,
    ) : SingleObserver<T> {

        override fun onSubscribe(d: Disposable) {
            // Hands the upstream Disposable straight through, so disposing downstream disposes
            // upstream directly and MapObserver keeps no state of its own.
            downstream.onSubscribe(d)
        }

        override fun onError(e: Throwable) {
            downstream.onError(e)
        }

        override fun onSuccess(value: T) {
            runCatching {
                // Example: value 3 with mapper { it + 1 } gives onSuccess(4).
                parent.mapper(value)
            }.onSuccess { result ->
                downstream.onSuccess(result)
            }.onFailure { error ->
                downstream.onError(error)
            }
        }

    }
}

public fun <T, R> Single<T>.map(mapper: (T) -> R): Single<R> {
    return SingleMap(this, mapper)
}
