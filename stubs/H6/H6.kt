// Stand-in for the Kotlin runtime's coroutine context: kotlin.coroutines.CoroutineContext itself.
package H6

typealias j_2 = kotlin.coroutines.CoroutineContext
