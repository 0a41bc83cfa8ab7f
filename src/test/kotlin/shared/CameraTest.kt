/*
 * Robolectric tests for camera setup through ZipCameraUtils. They cover configureCamera choosing a
 * lens, opening it and starting a sized preview, and its failure modes. They also cover parsing
 * capabilities from shadow camera parameters, focus-mode names, and the orientation action. That
 * action routes a new screen orientation through the controller's task queue onto the selected
 * camera. Every test starts with shadow cameras 0 and 1 registered. The orientation tests call
 * drain before checking results, because the camera update happens later on the queue's worker
 * thread.
 */
package shared

import android.hardware.Camera
import android.widget.ImageView
import app.orientation.OrientationStateAction
import camera.CameraDevice
import camera.CameraException
import camera.CameraView
import camera.Capabilities
import camera.Characteristics
import camera.Device
import camera.FocusMode
import camera.LensPosition
import camera.Orientation
import camera.Resolution
import camera.UnsupportedLensException
import camera.Zoom
import controller.Controller
import core.UnitValue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowLog
import state.OrientationState
import tasks.PendingTask

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    @Before
    fun addCameras() {
        // Facing 0 is CAMERA_FACING_BACK and 1 is CAMERA_FACING_FRONT, and each is registered
        // under the same id, so the front lens maps to camera id 1 as the configure test expects.
        for (facing in 0..1) {
            val info = Camera.CameraInfo()
            info.facing = facing
            ShadowCamera.addCameraInfo(facing, info)
        }
    }

    /**
     * The selector returns the requested lens only when it is among the available ones and
     * otherwise null; EXTERNAL with the default list yields null, which the failure test expects
     * to surface as UnsupportedLensException.
     */
    private fun device(lens: LensPosition, lenses: List<LensPosition> = listOf(LensPosition.BACK, LensPosition.FRONT)) = Device(
        lenses.map { CameraDevice(Characteristics(it)) },
        { available -> lens.takeIf { it in available } },
        ImageView.ScaleType.CENTER_CROP,
        CameraView()
    )

    /**
     * Always builds a front-lens device; the orientation only decides whether the view's preview
     * resolution is swapped.
     */
    private fun configured(orientation: Orientation) =
        device(LensPosition.FRONT).also { ZipCameraUtils.configureCamera(it, OrientationState(orientation)) }

    @Test
    fun configureCameraOpensTheSelectedCameraAndStartsItsPreview() {
        val device = configured(Orientation.Vertical.Portrait)
        val camera = device.getSelectedCamera()
        assertEquals(LensPosition.FRONT, camera.characteristics.lensPosition)
        // Id 1 is the front camera registered in addCameras.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId())
        // Nothing in this test sets preview sizes, so these two come from the shadow camera's
        // defaults.
        assertEquals(listOf(Resolution(320, 240), Resolution(640, 480)), (camera.capabilities.get() as Capabilities).previewResolutions.toList())
        // Width 640 means 640x480, the larger listed size, was set on the camera.
        assertEquals(640, camera.camera!!.parameters.previewSize.width)
        // Portrait swaps width and height for the view, so 640x480 becomes 480x640, while the
        // Horizontal check at the end keeps 640x480.
        assertEquals(Resolution(480, 640), device.cameraView.previewResolution)
        assertEquals(ImageView.ScaleType.CENTER_CROP, device.cameraView.scaleType)
        assertTrue(shadowOf(camera.camera).isPreviewing)
        assertTrue(ShadowLog.getLogs().any { it.msg == "Preview resolution is: Resolution(width=480, height=640)" })

        assertEquals(Resolution(640, 480), configured(Orientation.Horizontal()).cameraView.previewResolution)
    }

    @Test
    fun configureCameraFailures() {
        val unmatched = device(LensPosition.EXTERNAL)
        val noLens = assertThrows(UnsupportedLensException::class.java) { ZipCameraUtils.configureCamera(unmatched, OrientationState(Orientation.Vertical.Portrait)) }
        // assertSame shows the device keeps the selection failure and rethrows that very instance
        // rather than building a new one.
        assertThrows(UnsupportedLensException::class.java) { unmatched.getSelectedCamera() }.also { assertSame(noLens, it) }

        // With only EXTERNAL listed, the selector finds the lens but no registered camera id
        // matches it, giving a CameraException instead of UnsupportedLensException.
        val noId = assertThrows(CameraException::class.java) {
            ZipCameraUtils.configureCamera(device(LensPosition.EXTERNAL, listOf(LensPosition.EXTERNAL)), OrientationState(Orientation.Vertical.Portrait))
        }
        assertEquals("Device has no camera for the desired lens position(s).", noId.message)

        // Camera 1 claims zoom but lists no zoom ratios, so reading it right after opening fails.
        val front = Camera.open(1)
        // The new parameter is written and the camera released, relying on the shadow keeping
        // parameters for id 1 when configureCamera reopens it.
        front.parameters = front.parameters.apply { set("zoom-supported", "true") }
        front.release()
        val failed = assertThrows(CameraException::class.java) { configured(Orientation.Vertical.Portrait) }
        assertEquals("Failed to open camera with lens position: FRONT and id: 1", failed.message)
        // configureCamera wraps the low-level failure as the cause and names both lens and id in
        // its own message.
        assertTrue(failed.cause is NullPointerException)
    }

    @Test
    fun readCameraCapabilitiesKeepsTheModesTheLibraryKnows() {
        val camera = Camera.open(0)
        // Each list mixes known and unknown values; the assertions below show the unknown ones
        // (bogus, strobe, 60 and iso auto) dropped.
        camera.parameters = camera.parameters.apply {
            set("focus-mode-values", "auto,bogus,continuous-picture")
            set("flash-mode-values", "auto,on,strobe")
            set("antibanding-values", "50hz,off,60")
            set("zoom-supported", "true")
            set("max-zoom", "2")
            set("zoom-ratios", "100,150,200")
            set("iso-values", "auto,100,200")
        }
        val capabilities = ZipCameraUtils.readCameraCapabilities(camera)
        assertEquals(setOf(FocusMode.Auto, FocusMode.ContinuousFocusPicture), capabilities.focusModes)
        assertEquals(setOf("auto", "on"), capabilities.flashModes)
        assertEquals(setOf("50hz", "off"), capabilities.antiBandingModes)
        // Frame-rate ranges and picture sizes are not set above, so they come from the shadow's
        // default parameters.
        assertEquals(setOf(15000..15000, 10000..30000), capabilities.previewFpsRanges)
        assertEquals(setOf(Resolution(320, 240), Resolution(640, 480), Resolution(800, 600)), capabilities.pictureResolutions)
        // Maximum zoom index 2 is kept together with the three listed ratios.
        assertEquals(Zoom.VariableZoom(2, listOf(100, 150, 200)), capabilities.zoom)
        // Only numeric ISO values are kept, converted to integers.
        assertEquals(setOf(100, 200), capabilities.sensorSensitivities)
        // Neither range is set above.
        assertEquals(0..100, capabilities.jpegQualityRange)
        assertEquals(-6..6, capabilities.exposureCompensationRange)
    }

    @Test
    fun focusModeToStringNamesEachMode() {
        val modes = listOf(
            FocusMode.Edof, FocusMode.Auto, FocusMode.Macro, FocusMode.Fixed, FocusMode.Infinity,
            FocusMode.ContinuousFocusVideo, FocusMode.ContinuousFocusPicture
        ).map { ZipCameraUtils.focusModeToString(it) }
        // The strings match the FOCUS_MODE_* values of Camera.Parameters, in the same order as the
        // modes.
        assertEquals(listOf("edof", "auto", "macro", "fixed", "infinity", "continuous-video", "continuous-picture"), modes)
    }

    /**
     * Enqueues a marker task and waits up to five seconds for it. Because the queue runs tasks one
     * at a time in order, every task enqueued earlier has finished when this returns. It returns
     * the worker thread so callers can check that all tasks share it.
     */
    private fun drain(controller: Controller): Thread {
        val done = CountDownLatch(1)
        var thread: Thread? = null
        controller.taskQueue.enqueue(PendingTask(true) { thread = Thread.currentThread(); done.countDown() })
        assertTrue(done.await(5, TimeUnit.SECONDS))
        return thread!!
    }

    @Test
    fun orientationActionQueuesTheOrientationForTheSelectedCamera() {
        val controller = Controller(configured(Orientation.Vertical.Portrait))
        val camera = controller.device.getSelectedCamera()
        val action = OrientationStateAction(controller)
        val horizontal = Orientation.Horizontal()
        // invoke returns the shared unit value at once; the camera update is only queued.
        assertSame(UnitValue.INSTANCE, action.invoke(OrientationState(horizontal)))
        val worker = drain(controller)
        // The orientation is visible only after the queue has been drained.
        assertSame(horizontal, camera.previewOrientation)
        action.invoke(OrientationState(Orientation.Vertical.Portrait))
        // Both updates ran on the same worker thread, and it is not the test thread.
        assertSame(worker, drain(controller))
        assertNotSame(Thread.currentThread(), worker)
        assertSame(Orientation.Vertical.Portrait, camera.previewOrientation)
    }

    @Test
    fun orientationActionRejectsNullAndQueuesNothing() {
        val horizontal = Orientation.Horizontal()
        val controller = Controller(configured(horizontal))
        // The message follows the Kotlin runtime's non-null parameter check and names the action's
        // method and parameter.
        val failure = assertThrows(IllegalArgumentException::class.java) { OrientationStateAction(controller).invoke(null) }
        assertEquals(
            "Parameter specified as non-null is null: method app.orientation.OrientationStateAction.invoke, parameter orientationState",
            failure.message
        )
        // The top stack frame is the action itself, so frames of the null check are not in the
        // trace.
        assertEquals("app.orientation.OrientationStateAction", failure.stackTrace[0].className)
        drain(controller)
        // Draining first proves no queued task changed the orientation set at configuration.
        assertSame(horizontal, controller.device.getSelectedCamera().previewOrientation)
    }
}
