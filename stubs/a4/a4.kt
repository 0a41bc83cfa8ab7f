// Stand-in for the image picker's SDK check.
package a4

import android.os.Build

object e_2 {
    fun L(): Boolean = Build.VERSION.SDK_INT >= 33
}
