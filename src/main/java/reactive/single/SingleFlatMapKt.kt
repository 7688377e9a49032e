package reactive.single

/**
 * mapper runs once on upstream success; a throw becomes a downstream error.
 */
public fun <T, R> Single<T>.flatMap(mapper: (T) -> Single<R>): Single<R> {
    return SingleFlatMap(this, mapper)
}
