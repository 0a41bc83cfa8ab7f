// Stand-in for the image picker's options and its SDK check.
package picker

import android.os.Build

class ImagePickerOptions(val limit: Long?)

object BuildVersion {
    fun isAtLeastT(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
}
