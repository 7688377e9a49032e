/*
 * A resource that can be disposed of and asked whether it has been.
 */
package core

public interface Disposable {

    public fun dispose()

    public fun isDisposed(): Boolean
}
