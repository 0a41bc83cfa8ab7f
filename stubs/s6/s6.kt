// Stand-in for the camera library's orientations; the orientation state is the project's own class.
package s6

typealias h_2 = state.OrientationState

sealed class Orientation

// Vertical.
open class c_2 : Orientation()

// Horizontal.
open class f_2 : Orientation()

class d_2 : c_2() {
    companion object {
        // Portrait.
        @JvmField val b = d_2()
    }
}
