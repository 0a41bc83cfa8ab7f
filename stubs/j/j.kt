// Stand-in for the Kotlin runtime's string-and-number concatenation helper.
package j

object k_2 {
    fun b(text: String, n: Int): String = text + n
}
