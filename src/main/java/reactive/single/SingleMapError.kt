/*
 * Replaces an upstream error with mapper's result before passing it on; values and the upstream
 * Disposable pass through unchanged.
 */
package reactive.single

import core.CompositeException
import core.Disposable

internal class SingleMapError<T>(
    private val upstream: Single<T>,
    private val mapper: (Throwable) -> Throwable,
) : Single<T>() {

    override fun subscribe(downstream: SingleObserver<T>) {
        val observer = MapErrorObserver(downstream, parent = this)
        upstream.subscribe(observer)
    }

    private class MapErrorObserver<T>(
        private val downstream: SingleObserver<T>,
        private val parent: SingleMapError<T>,
    ) : SingleObserver<T> {

        override fun onSubscribe(d: Disposable) {
            downstream.onSubscribe(d)
        }

        override fun onError(e: Throwable) {
            // Mapper runs only on the error path, once per error received. For example, mapper {
            // IllegalStateException(it) } turns an IOException into an IllegalStateException whose
            // cause is that IOException. When the mapper throws, CompositeException receives the
            // mapper's failure first and the original error second.
            downstream.onError(runCatching {
                parent.mapper(e)
            }.getOrElse {
                // A failing mapper yields an error holding both the mapper's and the original error
                CompositeException(it, e)
            })
        }

        override fun onSuccess(value: T) {
            downstream.onSuccess(value)
        }
    }
}

public fun <T> Single<T>.mapError(mapper: (Throwable) -> Throwable): Single<T> {
    return SingleMapError(this, mapper)
}
