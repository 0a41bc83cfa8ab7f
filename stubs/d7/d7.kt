// Stand-in for the coroutine library's installed exception handlers and its exception naming a context.
package d7

import kotlin.coroutines.CoroutineContext
import Y6.w_2

object f_2 {
    val a: MutableList<w_2> = mutableListOf(Z6.b_2())
}

class g_2(context: CoroutineContext) : RuntimeException(context.toString())
