package reactive.single

/**
 * mapper runs once per upstream success; its throw becomes a downstream error.
 */
public fun <T, R> Single<T>.map(mapper: (T) -> R): Single<R> {
    return SingleMap(this, mapper)
}
