/*
 * These tests cover the Single operators: just, create, map, flatMap, error handling, disposal and
 * observeOn. Recorder collects every value or error in arrival order and keeps the disposable that
 * onSubscribe hands it. QueueScheduler holds tasks until runAll, so a test can check what has
 * arrived before and after the scheduler runs.
 */
package reactive.single

import core.CompositeException
import core.Disposable
import core.Scheduler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class SingleTest {

    /** Records what the downstream gets; a value or an error. */
    private class Recorder<T> : SingleObserver<T> {
        /**
         * This stays null until onSubscribe is called, which under observeOn happens only once the
         * scheduler runs.
         */
        var disposable: Disposable? = null
        val results = mutableListOf<Any?>()
        override fun onSubscribe(d: Disposable) { disposable = d }
        override fun onError(e: Throwable) { results += e }
        override fun onSuccess(value: T) { results += value }
    }

    private fun <T> Single<T>.record() = Recorder<T>().also { subscribe(it) }

    /** A caller's scheduler that runs its tasks when told. */
    private class QueueScheduler : Scheduler {
        val tasks = ArrayDeque<() -> Unit>()
        override fun schedule(task: () -> Unit) { tasks += task }
        /**
         * Tasks queued while draining also run, because the deque is checked again on each pass.
         */
        fun runAll() { while (tasks.isNotEmpty()) tasks.removeFirst()() }
    }

    @Test
    fun chainDeliversItsValueOnTheCallersScheduler() {
        val scheduler = QueueScheduler()
        // Trace: "7" maps to 7, flatMap gives 7 * 6 = 42, onErrorReturn is not used, and observeOn
        // queues the delivery.
        val recorder = Single.just { "7" }
            .map { it.toInt() }
            .flatMap { n -> Single.create<Int> { it.success(n * 6) } }
            .onErrorReturn { -1 }
            .observeOn(scheduler)
            .record()
        // Nothing arrives before the scheduler runs.
        assertTrue(recorder.results.isEmpty())
        scheduler.runAll()
        assertEquals(listOf<Any?>(42), recorder.results)
    }

    @Test
    fun errorsAreMappedOrReplaced() {
        val original = IllegalStateException("original")
        val failing = Single.create<Int> { throw original }
        assertEquals(listOf<Any?>(0), failing.onErrorReturn { 0 }.record().results)
        assertEquals("mapped", (failing.mapError { RuntimeException("mapped") }.record().results.single() as Throwable).message)
        // An exception thrown by just's supplier must reach the downstream as the same object
        // after passing through map.
        assertEquals(listOf<Any?>(original), Single.just<Int> { throw original }.map { it + 1 }.record().results)
        assertEquals(listOf<Any?>(original), Single.just { 1 }.flatMap<Int, Int> { throw original }.record().results)

        val mapperError = IllegalArgumentException("mapper")
        // When the mapError function itself throws, the downstream gets a CompositeException
        // listing the mapper's error first and then the original, with both also attached as
        // suppressed.
        val composite = failing.mapError { throw mapperError }.record().results.single() as CompositeException
        assertEquals(listOf(mapperError, original), composite.exceptions)
        assertEquals(listOf(mapperError, original), composite.suppressed.toList())
    }

    @Test
    fun emitterDeliversOnlyTheFirstResult() {
        // After the first success, the later error and success are ignored and the emitter reports
        // itself disposed.
        val recorder = Single.create<Int> { it.success(1); it.error(IllegalStateException()); it.success(2) }.record()
        assertEquals(listOf<Any?>(1), recorder.results)
        assertTrue(recorder.disposable!!.isDisposed())
    }

    @Test
    fun disposeBeforeTheResultStopsItAndRunsDoOnDisposeOnce() {
        lateinit var emitter: SingleEmitter<Int>
        var disposeCalls = 0
        val recorder = Single.create<Int> { emitter = it }.doOnDispose { disposeCalls++ }.record()
        recorder.disposable!!.dispose()
        // A second dispose must not run the doOnDispose action again.
        recorder.disposable!!.dispose()
        emitter.success(1)
        assertEquals(1, disposeCalls)
        assertTrue(recorder.results.isEmpty())
        assertTrue((emitter as Disposable).isDisposed())

        var afterResult = 0
        // Disposing after the result has been delivered must not run doOnDispose.
        val done = Single.just { 1 }.doOnDispose { afterResult++ }.record()
        done.disposable!!.dispose()
        assertEquals(0, afterResult)
        assertEquals(listOf<Any?>(1), done.results)
    }

    @Test
    fun disposingFlatMapAfterTheOuterSuccessDisposesTheInner() {
        lateinit var inner: SingleEmitter<Int>
        // Once the outer single has succeeded, disposing the chain must reach the inner emitter.
        val recorder = Single.just { 1 }.flatMap { Single.create<Int> { inner = it } }.record()
        recorder.disposable!!.dispose()
        inner.success(2)
        assertTrue((inner as Disposable).isDisposed())
        assertTrue(recorder.results.isEmpty())
    }

    @Test
    fun observeOnDropsWhatIsDisposedBeforeTheSchedulerRuns() {
        val scheduler = QueueScheduler()
        val recorder = Recorder<Int>()
        Single.just { 1 }.observeOn(scheduler).subscribe(recorder)
        // Runs only the first queued task, which hands the recorder its disposable; the value's
        // delivery is still queued and must be dropped after the dispose.
        scheduler.tasks.removeFirst()()
        recorder.disposable!!.dispose()
        scheduler.runAll()
        assertTrue(recorder.results.isEmpty())

        val justSubscribed = Single.just { 1 }.observeOn(scheduler).record()
        assertEquals(null, justSubscribed.disposable)
        scheduler.runAll()
        // The boxed 1 comes from the JVM's Integer cache, so assertSame holds when the value
        // passes through unchanged.
        assertSame(1, justSubscribed.results.single())
    }
}
