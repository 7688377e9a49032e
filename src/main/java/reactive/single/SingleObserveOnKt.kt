package reactive.single

import core.Scheduler

/**
 * Only delivery moves to scheduler; the upstream subscribe stays on the caller's thread.
 */
public fun <T> Single<T>.observeOn(scheduler: Scheduler): Single<T> {
    return SingleObserveOn(this, scheduler)
}
