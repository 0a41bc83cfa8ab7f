// Stand-in for the coroutine library's Android exception handler: it logs the exception with its context.
package Z6

import kotlin.coroutines.CoroutineContext
import Y6.w_2
import android.util.Log

open class b_2 : w_2 {
    override fun y(context: CoroutineContext, exception: Throwable) {
        Log.e("Coroutines", "Uncaught exception in $context", exception)
    }
}
