// Stand-in for the coroutine library's installed exception handlers and its exception naming a context.
package d7

import H6.j_2
import Y6.w_2

object f_2 {
    val a: MutableList<w_2> = mutableListOf(Z6.b_2())
}

class g_2(context: j_2) : RuntimeException(context.toString())
