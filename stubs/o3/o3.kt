// Stand-in for the Kotlin runtime's hash-map capacity helper.
package o3

object a_2 {
    fun w(n: Int): Int = if (n < 3) n + 1 else if (n < (1 shl 30)) (n / 0.75f + 1f).toInt() else Int.MAX_VALUE
}
