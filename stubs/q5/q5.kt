// Stand-in for the camera library's camera characteristics, read from android.hardware.Camera.
package q5

import android.hardware.Camera
import l6.e_2

class h_2(val b: e_2) {
    companion object {
        fun g(cameraId: Int): h_2 {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(cameraId, info)
            return h_2(if (info.facing == 0) e_2.BACK else if (info.facing == 1) e_2.FRONT else e_2.EXTERNAL)
        }
    }
}
