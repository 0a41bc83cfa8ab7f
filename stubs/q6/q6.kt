// Stand-in for the camera library's exceptions.
package q6

open class a_2(message: String, cause: Throwable?) : RuntimeException(message, cause)

class b_2(kind: Int) : a_2("No camera matches the lens selector.", null)
