package reactive.single

/**
 * Every subscribe call starts a separate run; the source is invoked again each time.
 */
public abstract class Single<T> {

    public abstract fun subscribe(downstream: SingleObserver<T>)

    public companion object {

        public fun <T> create(source: (SingleEmitter<T>) -> Unit): Single<T> {
            return SingleCreate(source)
        }

        // The value is produced by calling source on each subscription
        public fun <T> just(source: () -> T): Single<T> {
            return SingleFromCallable(source)
        }
    }
}
