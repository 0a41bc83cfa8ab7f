// Stand-in for the Kotlin runtime's function types of one and two parameters.
package P6

fun interface l_2<T, R> {
    fun b(t: T): R
}

fun interface p_2 {
    fun g(headerId: Int, dataSize: Long)
}
