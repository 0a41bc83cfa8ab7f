// Stand-in for the Kotlin runtime's range, suppressed-exception and run-blocking helpers.
package I

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking

object i_2 {
    fun H(from: Int, until: Int): U6.c_2 = U6.c_2(from, until - 1)

    fun <T> B(block: suspend CoroutineScope.() -> T): T = runBlocking(block = block)

    fun a(target: Throwable, other: Throwable) = target.addSuppressed(other)
}
