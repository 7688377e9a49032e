/*
 * Lets a Single.create source push its error or value to the subscriber.
 */
package reactive.single

public interface SingleEmitter<T> {

    public fun error(e: Throwable)

    public fun success(value: T)
}
