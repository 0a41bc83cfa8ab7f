// Stand-in for the camera library's camera device (android.hardware.Camera) and device.
package r6

import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.widget.ImageView
import java.io.IOException
import shared.ZipCameraUtils

class c_2(@JvmField val k: q5.h_2) {
    @JvmField var e: Camera? = null

    @JvmField val a: Y6.n_2 = ZipCameraUtils.createDefault()

    @JvmField var c: Y5.a0_2? = null

    @JvmField var i: s6.Orientation? = null

    fun a(screenOrientation: s6.Orientation) {
        i = screenOrientation
    }

    @Throws(IOException::class)
    fun b(preview: SurfaceTexture) {
        (e ?: ZipCameraUtils.throwUninitialized("camera")).setPreviewTexture(preview)
    }

    fun c() {
        (e ?: ZipCameraUtils.throwUninitialized("camera")).startPreview()
    }
}

class e_2(
    @JvmField val a: List<c_2>,
    @JvmField val b: (Set<l6.e_2>) -> l6.e_2?,
    @JvmField val g: ImageView.ScaleType,
    @JvmField val h: C6.b_2
) {
    @JvmField val c: Y6.n_2 = ZipCameraUtils.createDefault()

    // Waits for the selected camera, or throws the failure the selection was completed with.
    fun c(): c_2 = c.get() as c_2
}
