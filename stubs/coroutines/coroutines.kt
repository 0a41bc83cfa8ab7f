// Stand-in for kotlinx-coroutines internals: a completable value, the installed exception handlers, and the first-value collector and its abort.
package coroutines

import android.util.Log
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking

// A failed outcome: completing a value with it fails the value with the cause.
class CompletedExceptionally(val cause: Throwable, handled: Boolean)

class CompletableValue(active: Boolean) {
    private val deferred = CompletableDeferred<Any?>()

    var parent: CompletableValue? = null

    /**
     * Only stores the parent here; in kotlinx-coroutines, initParentJob attaches the job to its
     * parent, so cancelling the parent also cancels the child.
     */
    fun initParent(parent: CompletableValue?) {
        this.parent = parent
    }

    fun complete(value: Any?): Boolean =
        if (value is CompletedExceptionally) deferred.completeExceptionally(value.cause) else deferred.complete(value)

    // Waits for completion, then gives the value or throws the cause it failed with.
    @OptIn(ExperimentalCoroutinesApi::class)
    fun get(): Any? {
        runBlocking { deferred.join() }
        return deferred.getCompleted()
    }
}

object PlatformExceptionHandlers {
    val handlers: MutableList<CoroutineExceptionHandler> = mutableListOf(AndroidExceptionHandler())
}

// Logs the exception with its context.
class AndroidExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        Log.e("Coroutines", "Uncaught exception in $context", exception)
    }
}

class DiagnosticContextException(context: CoroutineContext) : RuntimeException(context.toString())

class FirstValueCollector(private val result: Ref.ObjectRef<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        result.element = value
        throw AbortFlowException(this)
    }
}

class AbortFlowException(val owner: Any) : CancellationException("Flow was aborted, no more elements needed")
