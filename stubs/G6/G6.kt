// Stand-in for the Kotlin runtime's collection helpers, handing on to kotlin-stdlib.
package G6

object k_2 {
    fun <T> Y(iterable: Iterable<T>): Set<T> = iterable.toSet()

    fun <T> W(iterable: Iterable<T>): List<T> = iterable.toList()
}

object h_2 {
    fun N(iterable: Iterable<*>): Int = if (iterable is Collection<*>) iterable.size else 10
}

object p_2 {
    fun <K, V> L(map: MutableMap<in K, in V>, pairs: Array<out Pair<K, V>>) = map.putAll(pairs)
}
