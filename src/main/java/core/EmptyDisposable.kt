package core

import java.util.concurrent.atomic.AtomicBoolean

/**
 * Holds no resource; disposing only sets the flag.
 */
public class EmptyDisposable : Disposable {

    private val disposed = AtomicBoolean()

    override fun dispose() {
        disposed.set(true)
    }

    override fun isDisposed(): Boolean {
        return disposed.get()
    }
}
