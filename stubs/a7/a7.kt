// Stand-in for the call on an unhandled-key listener, whose listener type is not part of this code.
package a7

object d_2 {
    fun w(listener: Any?) {
    }
}
