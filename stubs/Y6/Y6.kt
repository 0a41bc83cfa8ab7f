// Stand-in for the coroutine library's completable job, handing on to kotlinx CompletableDeferred.
package Y6

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking

interface e0_2 {
    fun R(value: Any?): Boolean
}

// A failed outcome: completing a job with it fails the job with the cause.
class p_2(val cause: Throwable, handled: Boolean)

class n_2(active: Boolean) : e0_2 {
    private val deferred = CompletableDeferred<Any?>()

    var parent: e0_2? = null

    fun P(parent: e0_2?) {
        this.parent = parent
    }

    override fun R(value: Any?): Boolean =
        if (value is p_2) deferred.completeExceptionally(value.cause) else deferred.complete(value)

    // Waits for completion, then gives the value or throws the cause it failed with.
    @OptIn(ExperimentalCoroutinesApi::class)
    fun get(): Any? {
        runBlocking { deferred.join() }
        return deferred.getCompleted()
    }
}
