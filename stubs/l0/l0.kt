// Stand-in for the zip library's comparator: it orders zip entries by path.
package l0

class g_2(kind: Int) : Comparator<Any?> {
    override fun compare(first: Any?, second: Any?): Int = (first as l7.e_2).a.compareTo((second as l7.e_2).a)
}
