// Stand-in for the camera library's logger (android.util.Log).
package M2

import android.util.Log

object e_2 {
    // Logs the name of the method that called this one.
    fun I() {
        Log.d("Camera", Throwable().stackTrace[1].methodName)
    }

    fun H(message: String) {
        Log.d("Camera", message)
    }
}
