// Stand-in for the Kotlin runtime's string concatenation helper.
package B1

object x_2 {
    fun n(a: String, b: String, c: String): String = a + b + c
}
