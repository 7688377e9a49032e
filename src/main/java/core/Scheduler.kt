package core

/**
 * Runs tasks where the caller of the library chooses, such as a thread or a looper.
 */
public fun interface Scheduler {

    public fun schedule(task: () -> Unit)
}
