/*
 * Receives a Disposable, then the outcome of a Single it subscribed to.
 */
package reactive.single

import core.Disposable

public interface SingleObserver<T> {

    public fun onSubscribe(d: Disposable)

    public fun onError(e: Throwable)

    public fun onSuccess(value: T)
}
