// Stand-in for the zip library's path factory and the camera library's logger (android.util.Log).
package M2

import android.util.Log
import okio.Path.Companion.toPath

object e_2 {
    fun C(text: String, normalize: Boolean): k7.q_2 = k7.q_2(text.toPath(normalize))

    // Logs the name of the method that called this one.
    fun I() {
        Log.d("Camera", Throwable().stackTrace[1].methodName)
    }

    fun H(message: String) {
        Log.d("Camera", message)
    }
}
