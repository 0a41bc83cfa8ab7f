/*
 * Tests the coroutine helpers in ZipCameraUtils. createDefault is a completable job handed across
 * threads. runSuspending takes the first value of a flow. handleCoroutineException sends an
 * uncaught coroutine exception to the registered platform handlers and then to the current
 * thread's uncaught-exception handler. The reported helper swaps that thread handler in to collect
 * what arrives and restores it in finally, so a failing block cannot leave the test thread
 * altered.
 */
package shared

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CoroutinesTest {
    @Test
    fun createDefaultHandsItsValueOrFailureToAWaiter() {
        val job = ZipCameraUtils.createDefault()
        // The waiter blocks in get on another thread until complete is called.
        val waiter = Executors.newSingleThreadExecutor().submit<Any?> { job.get() }
        job.complete("camera")
        assertEquals("camera", waiter.get(5, TimeUnit.SECONDS))

        val failed = ZipCameraUtils.createDefault()
        val cause = IllegalStateException("no camera")
        // Completing with CompletedExceptionally makes get throw the stored cause itself instead
        // of returning it.
        failed.complete(coroutines.CompletedExceptionally(cause, false))
        assertSame(cause, assertThrows(IllegalStateException::class.java) { failed.get() })
    }

    @Test
    fun runSuspendingTakesTheFirstValueOnly() {
        var emitted = 0
        // The counter shows collection stops after the first value: only 3 is ever emitted.
        val values = flow { for (value in listOf(3, 4, 5)) { emitted++; emit(value) } }
        assertEquals(3, runBlocking { ZipCameraUtils.runSuspending(values) })
        assertEquals(1, emitted)

        // An AbortFlowException whose owner is some other object passes through runSuspending
        // unchanged.
        val foreign = coroutines.AbortFlowException(Any())
        val aborted = flow<Int> { throw foreign }
        assertSame(foreign, assertThrows(coroutines.AbortFlowException::class.java) { runBlocking { ZipCameraUtils.runSuspending(aborted) } })
        // An empty flow yields null rather than an exception.
        assertEquals(null, runBlocking { ZipCameraUtils.runSuspending(flowOf<Int>()) })
    }

    private fun reported(block: () -> Unit): List<Throwable> {
        val reported = ArrayList<Throwable>()
        val thread = Thread.currentThread()
        val previous = thread.uncaughtExceptionHandler
        thread.setUncaughtExceptionHandler { _, e -> reported.add(e) }
        try {
            block()
        } finally {
            thread.uncaughtExceptionHandler = previous
        }
        return reported
    }

    @Test
    fun handleCoroutineExceptionReachesHandlersAndTheThread() {
        val exception = IllegalStateException("boom")
        val reported = reported { ZipCameraUtils.handleCoroutineException(CoroutineName("loader"), exception) }
        // The exception reaches the thread's handler exactly once.
        assertEquals(listOf(exception), reported)
        assertTrue(exception.suppressed.single() is coroutines.DiagnosticContextException)
        // The coroutine context is attached as a suppressed exception whose message is the
        // context's toString.
        assertEquals("CoroutineName(loader)", exception.suppressed.single().message)
        assertTrue(ShadowLog.getLogs().any { it.throwable === exception && it.msg.contains("CoroutineName(loader)") })
    }

    @Test
    fun aThrowingHandlerIsReportedWrapped() {
        val failure = RuntimeException("handler failed")
        val throwing = CoroutineExceptionHandler { _, _ -> throw failure }
        val exception = IllegalStateException("boom")
        // Inserting at index 0 makes the throwing handler run first; it is removed in finally so
        // other tests see the original list.
        coroutines.PlatformExceptionHandlers.handlers.add(0, throwing)
        val reported = try {
            reported { ZipCameraUtils.handleCoroutineException(CoroutineName("loader"), exception) }
        } finally {
            coroutines.PlatformExceptionHandlers.handlers.remove(throwing)
        }
        // The handler's failure is reported first, wrapped, and the original exception still
        // reaches the thread afterwards, so one failing handler does not stop the rest.
        assertEquals("Exception while trying to handle coroutine exception", reported[0].message)
        assertSame(failure, reported[0].cause)
        assertSame(exception, reported[1])
    }
}
