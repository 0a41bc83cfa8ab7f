// Stand-in for the Kotlin runtime's int range, first..last inclusive, and its iterator.
package U6

data class c_2(val first: Int, val last: Int) : Iterable<Int> {
    override fun iterator(): b_2 = b_2(first, last)
}

class b_2(first: Int, private val last: Int) : Iterator<Int> {
    @JvmField var y = first <= last

    private var next = first

    fun b(): Int {
        if (!y) {
            throw NoSuchElementException()
        }
        val value = next
        if (value == last) y = false else next++
        return value
    }

    fun a(): Any = b()

    override fun hasNext(): Boolean = y

    override fun next(): Int = b()
}
