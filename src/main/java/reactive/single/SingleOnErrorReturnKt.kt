package reactive.single

/**
 * An upstream error becomes a success with mapper's value; a throw from mapper is the new error.
 */
public fun <T> Single<T>.onErrorReturn(mapper: (Throwable) -> T): Single<T> {
    return SingleOnErrorReturn(this, mapper)
}
