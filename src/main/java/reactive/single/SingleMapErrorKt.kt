package reactive.single

/**
 * Only errors change; values and disposal pass through untouched.
 */
public fun <T> Single<T>.mapError(mapper: (Throwable) -> Throwable): Single<T> {
    return SingleMapError(this, mapper)
}
