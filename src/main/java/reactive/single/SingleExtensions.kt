/*
 * Adds doOnDispose, wrapping the receiver so that block runs when the subscriber disposes.
 */
package reactive.single

public fun <T> Single<T>.doOnDispose(block: () -> Unit): Single<T> {
    return SingleDoOnDispose(this, block)
}
