// Stand-in for the camera library's converters from Camera.Parameters values.
package k6

import shared.ZipCameraUtils

object a_2 {
    // Flash and antibanding keep the Camera API's own strings; an unknown string gives null.
    @JvmField val y: (String) -> Any? = { mode -> mode.takeIf { it in listOf("off", "on", "auto", "red-eye", "torch") } }

    @JvmField val z: (String) -> Any? = { mode ->
        listOf(u6.o_2, u6.l_2, u6.r_2, u6.p_2, u6.q_2, u6.n_2, u6.m_2).firstOrNull { ZipCameraUtils.focusModeToString(it) == mode }
    }

    @JvmField val A: (String) -> Any? = { mode -> mode.takeIf { it in listOf("auto", "50hz", "60hz", "off") } }
}

object b_2 {
    // [min, max] to an fps range.
    @JvmField val E: (IntArray) -> Any? = { range -> range[0]..range[1] }
}
