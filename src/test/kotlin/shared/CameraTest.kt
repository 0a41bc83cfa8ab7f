package shared

import android.hardware.Camera
import android.widget.ImageView
import app.orientation.OrientationStateAction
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
        for (facing in 0..1) {
            val info = Camera.CameraInfo()
            info.facing = facing
            ShadowCamera.addCameraInfo(facing, info)
        }
    }

    private fun device(lens: l6.e_2, lenses: List<l6.e_2> = listOf(l6.e_2.BACK, l6.e_2.FRONT)) = r6.e_2(
        lenses.map { r6.c_2(q5.h_2(it)) },
        { available -> lens.takeIf { it in available } },
        ImageView.ScaleType.CENTER_CROP,
        C6.b_2()
    )

    private fun configured(orientation: s6.Orientation) =
        device(l6.e_2.FRONT).also { ZipCameraUtils.configureCamera(it, OrientationState(orientation)) }

    @Test
    fun configureCameraOpensTheSelectedCameraAndStartsItsPreview() {
        val device = configured(s6.d_2.b)
        val camera = device.c()
        assertEquals(l6.e_2.FRONT, camera.k.b)
        assertEquals(1, ShadowCamera.getLastOpenedCameraId())
        assertEquals(listOf(u6.v_2(320, 240), u6.v_2(640, 480)), (camera.a.get() as j6.a_2).previewResolutions.toList())
        assertEquals(640, camera.e!!.parameters.previewSize.width)
        assertEquals(u6.v_2(480, 640), device.h.previewResolution)
        assertEquals(ImageView.ScaleType.CENTER_CROP, device.h.scaleType)
        assertTrue(shadowOf(camera.e).isPreviewing)
        assertTrue(ShadowLog.getLogs().any { it.msg == "Preview resolution is: v_2(width=480, height=640)" })

        assertEquals(u6.v_2(640, 480), configured(s6.f_2()).h.previewResolution)
    }

    @Test
    fun configureCameraFailures() {
        val unmatched = device(l6.e_2.EXTERNAL)
        val noLens = assertThrows(q6.b_2::class.java) { ZipCameraUtils.configureCamera(unmatched, OrientationState(s6.d_2.b)) }
        assertThrows(q6.b_2::class.java) { unmatched.c() }.also { assertSame(noLens, it) }

        val noId = assertThrows(q6.a_2::class.java) {
            ZipCameraUtils.configureCamera(device(l6.e_2.EXTERNAL, listOf(l6.e_2.EXTERNAL)), OrientationState(s6.d_2.b))
        }
        assertEquals("Device has no camera for the desired lens position(s).", noId.message)

        // Camera 1 claims zoom but lists no zoom ratios, so reading it right after opening fails.
        val front = Camera.open(1)
        front.parameters = front.parameters.apply { set("zoom-supported", "true") }
        front.release()
        val failed = assertThrows(q6.a_2::class.java) { configured(s6.d_2.b) }
        assertEquals("Failed to open camera with lens position: FRONT and id: 1", failed.message)
        assertTrue(failed.cause is NullPointerException)
    }

    @Test
    fun readCameraCapabilitiesKeepsTheModesTheLibraryKnows() {
        val camera = Camera.open(0)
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
        assertEquals(setOf(u6.l_2, u6.m_2), capabilities.focusModes)
        assertEquals(setOf("auto", "on"), capabilities.flashModes)
        assertEquals(setOf("50hz", "off"), capabilities.antiBandingModes)
        assertEquals(setOf(15000..15000, 10000..30000), capabilities.previewFpsRanges)
        assertEquals(setOf(u6.v_2(320, 240), u6.v_2(640, 480), u6.v_2(800, 600)), capabilities.pictureResolutions)
        assertEquals(u6.D_2.VariableZoom(2, listOf(100, 150, 200)), capabilities.zoom)
        assertEquals(setOf(100, 200), capabilities.sensorSensitivities)
        assertEquals(0..100, capabilities.jpegQualityRange)
        assertEquals(-6..6, capabilities.exposureCompensationRange)
    }

    @Test
    fun focusModeToStringNamesEachMode() {
        val modes = listOf(u6.o_2, u6.l_2, u6.r_2, u6.p_2, u6.q_2, u6.n_2, u6.m_2).map { ZipCameraUtils.focusModeToString(it) }
        assertEquals(listOf("edof", "auto", "macro", "fixed", "infinity", "continuous-video", "continuous-picture"), modes)
    }

    private fun drain(controller: Controller): Thread {
        val done = CountDownLatch(1)
        var thread: Thread? = null
        controller.taskQueue.enqueue(PendingTask(true) { thread = Thread.currentThread(); done.countDown() })
        assertTrue(done.await(5, TimeUnit.SECONDS))
        return thread!!
    }

    @Test
    fun orientationActionQueuesTheOrientationForTheSelectedCamera() {
        val controller = Controller(configured(s6.d_2.b))
        val camera = controller.device.c()
        val action = OrientationStateAction(controller)
        val horizontal = s6.f_2()
        assertSame(UnitValue.INSTANCE, action.invoke(OrientationState(horizontal)))
        val worker = drain(controller)
        assertSame(horizontal, camera.i)
        action.invoke(OrientationState(s6.d_2.b))
        assertSame(worker, drain(controller))
        assertNotSame(Thread.currentThread(), worker)
        assertSame(s6.d_2.b, camera.i)
    }

    @Test
    fun orientationActionRejectsNullAndQueuesNothing() {
        val horizontal = s6.f_2()
        val controller = Controller(configured(horizontal))
        val failure = assertThrows(IllegalArgumentException::class.java) { OrientationStateAction(controller).invoke(null) }
        assertEquals(
            "Parameter specified as non-null is null: method app.orientation.OrientationStateAction.invoke, parameter orientationState",
            failure.message
        )
        assertEquals("app.orientation.OrientationStateAction", failure.stackTrace[0].className)
        drain(controller)
        assertSame(horizontal, controller.device.c().i)
    }
}
