// Stand-in for the camera library's resolution, focus modes, zoom and Camera.Parameters reader.
package u6

import android.hardware.Camera

data class v_2(val width: Int, val height: Int)

sealed class s_2 {
    val a: s_2
        get() = this
}

// Edof, auto, macro, fixed, infinity, continuous video, continuous picture.
object o_2 : s_2()
object l_2 : s_2()
object r_2 : s_2()
object p_2 : s_2()
object q_2 : s_2()
object n_2 : s_2()
object m_2 : s_2()

sealed class D_2 {
    data class VariableZoom(val maxZoom: Int, val zoomRatios: List<Int>) : D_2()

    object FixedZoom : D_2()
}

// Reads its value on first use, and only then.
class ReadOnce(read: () -> Any?) {
    private val value by lazy(read)

    fun a(): Any? = value
}

class z_2(parameters: Camera.Parameters) {
    val g = ReadOnce {
        if (parameters.isZoomSupported) D_2.VariableZoom(parameters.maxZoom, parameters.zoomRatios) else D_2.FixedZoom
    }
    val a = ReadOnce { parameters.supportedFlashModes.orEmpty() }
    val b = ReadOnce { parameters.supportedFocusModes.orEmpty() }
    val e = ReadOnce { parameters.supportedAntibanding.orEmpty() }
    val c = ReadOnce { parameters.supportedPreviewSizes.orEmpty() }
    val d = ReadOnce { parameters.supportedPictureSizes.orEmpty() }
    val f = ReadOnce { parameters.get("iso-values")?.split(',')?.mapNotNull { it.trim().toIntOrNull() }.orEmpty() }
    val h = ReadOnce { parameters.isSmoothZoomSupported }
    val i = ReadOnce { parameters.supportedPreviewFpsRange.orEmpty() }
    val j = ReadOnce { 0..100 }
    val k = ReadOnce { parameters.minExposureCompensation..parameters.maxExposureCompensation }
    val l = ReadOnce { parameters.maxNumFocusAreas }
    val m = ReadOnce { parameters.maxNumMeteringAreas }
}
