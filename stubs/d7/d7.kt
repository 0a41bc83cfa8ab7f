// Stand-in for the coroutine library's installed exception handlers and its exception naming a context.
package d7

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

object f_2 {
    val a: MutableList<CoroutineExceptionHandler> = mutableListOf(Z6.b_2())
}

class g_2(context: CoroutineContext) : RuntimeException(context.toString())
