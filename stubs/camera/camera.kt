// Stand-in for the camera library over android.hardware.Camera: devices, lenses, orientations, parameters, capabilities, preview and logger.
package camera

import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.util.Log
import android.widget.ImageView
import coroutines.CompletableValue
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import shared.ZipCameraUtils
import kotlin.coroutines.Continuation

/**
 * Wraps android.hardware.Camera in plain types: a lens position read from the camera's facing, a
 * device holding its Camera, capabilities and preview state, and a Device whose chosen camera
 * arrives through a completable value. Supported parameters are read lazily from
 * Camera.Parameters, and converters map the Camera API's mode strings and fps arrays to values,
 * with null for an unknown string. ApplyPreviewSize waits on a device's capabilities, then writes
 * back the preview size with the largest width times height.
 */
enum class LensPosition { BACK, FRONT, EXTERNAL }

class Characteristics(val lensPosition: LensPosition) {
    companion object {
        fun read(cameraId: Int): Characteristics {
            val info = Camera.CameraInfo()
            Camera.getCameraInfo(cameraId, info)
            return Characteristics(
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) LensPosition.BACK
                else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) LensPosition.FRONT
                else LensPosition.EXTERNAL
            )
        }
    }
}

class CameraDevice(@JvmField val characteristics: Characteristics) {
    @JvmField var camera: Camera? = null

    @JvmField val capabilities: CompletableValue = ZipCameraUtils.createDefault()

    @JvmField var previewStream: PreviewStream? = null

    @JvmField var previewOrientation: Orientation? = null

    fun updateScreenOrientation(screenOrientation: Orientation) {
        previewOrientation = screenOrientation
    }

    @Throws(IOException::class)
    fun setDisplaySurface(preview: SurfaceTexture) {
        (camera ?: ZipCameraUtils.throwUninitialized("camera")).setPreviewTexture(preview)
    }

    fun startPreview() {
        (camera ?: ZipCameraUtils.throwUninitialized("camera")).startPreview()
    }
}

class Device(
    @JvmField val cameras: List<CameraDevice>,
    @JvmField val lensSelector: (Set<LensPosition>) -> LensPosition?,
    @JvmField val scaleType: ImageView.ScaleType,
    @JvmField val cameraView: CameraView
) {
    @JvmField val selectedCameraDevice: CompletableValue = ZipCameraUtils.createDefault()

    // Waits for the selected camera, or throws the failure the selection was completed with.
    fun getSelectedCamera(): CameraDevice = selectedCameraDevice.get() as CameraDevice
}

open class CameraException(message: String, cause: Throwable?) : RuntimeException(message, cause)

class UnsupportedLensException : CameraException("No camera matches the lens selector.", null)

sealed class Orientation {
    open class Vertical : Orientation() {
        object Portrait : Vertical()
    }

    open class Horizontal : Orientation()
}

// The camera a preview streams from, its frame processors and the orientation of its frames.
class PreviewStream {
    lateinit var camera: Camera

    var frameProcessors: LinkedHashSet<Any> = LinkedHashSet()

    var frameOrientation: Orientation? = null
}

data class Resolution(val width: Int, val height: Int)

sealed class FocusMode {
    object Edof : FocusMode()
    object Auto : FocusMode()
    object Macro : FocusMode()
    object Fixed : FocusMode()
    object Infinity : FocusMode()
    object ContinuousFocusVideo : FocusMode()
    object ContinuousFocusPicture : FocusMode()
}

sealed class Zoom {
    data class VariableZoom(val maxZoom: Int, val zoomRatios: List<Int>) : Zoom()

    object FixedZoom : Zoom()
}

// Each value is read from the parameters on first use, and only then.
class SupportedParameters(parameters: Camera.Parameters) {
    val zoom: Lazy<Zoom> = lazy {
        if (parameters.isZoomSupported) Zoom.VariableZoom(parameters.maxZoom, parameters.zoomRatios) else Zoom.FixedZoom
    }
    val flashModes: Lazy<List<String>> = lazy { parameters.supportedFlashModes.orEmpty() }
    val focusModes: Lazy<List<String>> = lazy { parameters.supportedFocusModes.orEmpty() }
    val antiBandingModes: Lazy<List<String>> = lazy { parameters.supportedAntibanding.orEmpty() }
    val previewResolutions: Lazy<List<Camera.Size>> = lazy { parameters.supportedPreviewSizes.orEmpty() }
    val pictureResolutions: Lazy<List<Camera.Size>> = lazy { parameters.supportedPictureSizes.orEmpty() }
    val sensorSensitivities: Lazy<List<Int>> =
        lazy { parameters.get("iso-values")?.split(',')?.mapNotNull { it.trim().toIntOrNull() }.orEmpty() }
    val smoothZoomSupported: Lazy<Boolean> = lazy { parameters.isSmoothZoomSupported }
    val previewFpsRanges: Lazy<List<IntArray>> = lazy { parameters.supportedPreviewFpsRange.orEmpty() }
    val jpegQualityRange: Lazy<IntRange> = lazy { 0..100 }
    val exposureCompensationRange: Lazy<IntRange> =
        lazy { parameters.minExposureCompensation..parameters.maxExposureCompensation }
    val maxNumFocusAreas: Lazy<Int> = lazy { parameters.maxNumFocusAreas }
    val maxNumMeteringAreas: Lazy<Int> = lazy { parameters.maxNumMeteringAreas }
}

object Converters {
    // Flash and antibanding keep the Camera API's own strings; an unknown string gives null.
    @JvmField val toFlash: (String) -> Any? = { mode -> mode.takeIf { it in listOf("off", "on", "auto", "red-eye", "torch") } }

    @JvmField val toFocusMode: (String) -> Any? = { mode ->
        listOf(
            FocusMode.Edof, FocusMode.Auto, FocusMode.Macro, FocusMode.Fixed, FocusMode.Infinity,
            FocusMode.ContinuousFocusVideo, FocusMode.ContinuousFocusPicture
        ).firstOrNull { ZipCameraUtils.focusModeToString(it) == mode }
    }

    @JvmField val toAntiBanding: (String) -> Any? = { mode -> mode.takeIf { it in listOf("auto", "50hz", "60hz", "off") } }

    // [min, max] to an fps range.
    @JvmField val toFpsRange: (IntArray) -> Any? = { range -> range[0]..range[1] }
}

class Capabilities(
    val zoom: Zoom,
    val flashModes: Set<Any>,
    val focusModes: Set<Any>,
    val canSmoothZoom: Boolean,
    val maxFocusAreas: Int,
    val maxMeteringAreas: Int,
    val jpegQualityRange: IntRange,
    val exposureCompensationRange: IntRange,
    val antiBandingModes: Set<Any>,
    val previewFpsRanges: Set<Any>,
    val pictureResolutions: Set<Resolution>,
    val previewResolutions: Set<Resolution>,
    val sensorSensitivities: Set<Int>
)

// Once the capabilities are known, sets the largest preview size.
class ApplyPreviewSize(
    device: Device,
    private val cameraDevice: CameraDevice,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val capabilities = cameraDevice.capabilities.get() as Capabilities
        val largest = capabilities.previewResolutions.maxBy { it.width * it.height }
        val camera = cameraDevice.camera ?: ZipCameraUtils.throwUninitialized("camera")
        val parameters = camera.parameters
        parameters.setPreviewSize(largest.width, largest.height)
        camera.parameters = parameters
    }
}

// The view the preview shows in: it keeps what it is given and offers the surface the camera draws to.
class CameraView {
    @JvmField var scaleType: ImageView.ScaleType? = null

    @JvmField var previewResolution: Resolution? = null

    private val surface = SurfaceTexture(0)

    fun setScaleType(scaleType: ImageView.ScaleType) {
        this.scaleType = scaleType
    }

    fun setPreviewResolution(resolution: Resolution) {
        previewResolution = resolution
    }

    fun getPreview(): SurfaceTexture = surface
}

object CameraLogger {
    // Logs the name of the method that called this one.
    fun recordMethod() {
        Log.d("Camera", Throwable().stackTrace[1].methodName)
    }

    fun log(message: String) {
        Log.d("Camera", message)
    }
}
