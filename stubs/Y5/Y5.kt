// Stand-in for the camera library's preview stream of an opened camera.
package Y5

import android.hardware.Camera

class a0_2 {
    lateinit var d: Camera

    var a: LinkedHashSet<Any> = LinkedHashSet()

    var c: s6.Orientation? = null
}
