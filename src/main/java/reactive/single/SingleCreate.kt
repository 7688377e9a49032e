/*
 * Each subscribe builds a fresh CreateEmitter, hands it to the observer first, then runs source
 * with it.
 */
package reactive.single

public class SingleCreate<T>(
    private val source: (SingleEmitter<T>) -> Unit,
) : Single<T>() {

    override fun subscribe(downstream: SingleObserver<T>) {
        val parent = CreateEmitter(downstream)
        downstream.onSubscribe(parent)
        try {
            source(parent)
        } catch (throwable: Throwable) {
            // Ignored if source already called success or error before throwing.
            parent.error(throwable)
        }
    }
}
