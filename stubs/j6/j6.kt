// Stand-in for the camera library's capabilities of one camera.
package j6

class a_2(
    val zoom: u6.D_2,
    val flashModes: Set<Any>,
    val focusModes: Set<Any>,
    val canSmoothZoom: Boolean,
    val maxFocusAreas: Int,
    val maxMeteringAreas: Int,
    val jpegQualityRange: IntRange,
    val exposureCompensationRange: IntRange,
    val antiBandingModes: Set<Any>,
    val previewFpsRanges: Set<Any>,
    val pictureResolutions: Set<u6.v_2>,
    val previewResolutions: Set<u6.v_2>,
    val sensorSensitivities: Set<Int>
)
