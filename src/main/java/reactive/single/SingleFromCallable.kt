/*
 * Calls function once per subscription and sends its value or thrown error downstream. It checks
 * parent's isDisposed before the call and again before delivery, so nothing is sent once parent
 * reports disposed.
 */
package reactive.single

import core.EmptyDisposable

public class SingleFromCallable<T>(
    private val function: () -> T,
) : Single<T>() {

    override fun subscribe(downstream: SingleObserver<T>) {
        val parent = EmptyDisposable()
        downstream.onSubscribe(parent)

        if (parent.isDisposed()) return

        runCatching {
            function()
        }.onSuccess { value ->
            if (!parent.isDisposed()) {
                downstream.onSuccess(value)
            }
        }.onFailure { throwable ->
            if (!parent.isDisposed()) {
                downstream.onError(throwable)
            }
        }
    }
}
