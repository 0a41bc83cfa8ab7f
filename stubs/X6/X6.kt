// Stand-in for the Kotlin runtime's text helpers, handing on to kotlin-stdlib.
package X6

object g_2 {
    fun S(text: CharSequence, ch: Char, ignoreCase: Boolean, flags: Int): Int = text.indexOf(ch, 0, ignoreCase)

    fun N(text: String, suffix: String, ignoreCase: Boolean): Boolean = text.endsWith(suffix, ignoreCase)
}
