/*
 * Moves every downstream callback onto a Scheduler: ObserveOnObserver receives upstream signals
 * and wraps each forward call in scheduler.schedule. It hands itself to the downstream as the
 * Disposable and keeps the upstream one to release on dispose. Each scheduled task checks the
 * shared disposed flag when it runs, not when it was queued, so disposing before a task runs drops
 * that signal.
 */
package reactive.single

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import core.Disposable
import core.Scheduler

internal class SingleObserveOn<T>(
    private val upstream: Single<T>,
    private val scheduler: Scheduler,
) : Single<T>() {

    override fun subscribe(downstream: SingleObserver<T>) {
        val observer = ObserveOnObserver(downstream, scheduler)
        upstream.subscribe(observer)
    }

    private class ObserveOnObserver<T>(
        private val downstream: SingleObserver<T>,
        private val scheduler: Scheduler,
    ) : SingleObserver<T>, Disposable {

        private val disposed = AtomicBoolean()
        private val disposable: AtomicReference<Disposable?> = AtomicReference(null)

        override fun isDisposed(): Boolean {
            return disposed.get()
        }

        override fun onSubscribe(d: Disposable) {
            disposable.compareAndSet(null, d)

            // Dispose came before onSubscribe, so the upstream Disposable is released here
            // instead.
            if (isDisposed()) {
                disposable.getAndSet(null)?.dispose()
            }

            // All downstream signals are delivered through the scheduler
            scheduler.schedule {
                if (!isDisposed()) {
                    downstream.onSubscribe(this)
                }
            }
        }

        override fun dispose() {
            if (disposed.compareAndSet(false, true)) {
                disposable.getAndSet(null)?.dispose()
            }
        }

        override fun onError(e: Throwable) {
            scheduler.schedule {
                // Claimed inside the task, so only the outcome task that runs first is delivered.
                if (disposed.compareAndSet(false, true)) {
                    downstream.onError(e)
                }
            }
        }

        override fun onSuccess(value: T) {
            scheduler.schedule {
                if (disposed.compareAndSet(false, true)) {
                    downstream.onSuccess(value)
                }
            }
        }
    }
}

public fun <T> Single<T>.observeOn(scheduler: Scheduler): Single<T> {
    return SingleObserveOn(this, scheduler)
}
