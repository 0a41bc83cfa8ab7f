package shared

import android.hardware.Camera
import android.widget.ImageView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CameraTest {
    @Before
    fun addCameras() {
        for ((id, facing) in listOf(0 to Camera.CameraInfo.CAMERA_FACING_BACK, 1 to Camera.CameraInfo.CAMERA_FACING_FRONT)) {
            val info = Camera.CameraInfo()
            info.facing = facing
            ShadowCamera.addCameraInfo(id, info)
        }
    }

    private fun device(lens: l6.e_2) = r6.e_2(
        listOf(r6.c_2(q5.h_2.g(0)), r6.c_2(q5.h_2.g(1))),
        P6.l_2 { lenses -> lens.takeIf { it in lenses } },
        ImageView.ScaleType.CENTER_CROP,
        C6.b_2()
    )

    @Test
    fun configureCameraOpensTheSelectedCameraAndStartsItsPreview() {
        val device = device(l6.e_2.FRONT)
        ZipCameraUtils.configureCamera(device, state.OrientationState(s6.d_2.b))
        val camera = device.c()
        assertEquals(l6.e_2.FRONT, camera.k.b)
        assertEquals(u6.v_2(640, 480), camera.e!!.parameters.previewSize.let { u6.v_2(it.width, it.height) })
        assertEquals(u6.v_2(480, 640), device.h.previewResolution)
        assertEquals(ImageView.ScaleType.CENTER_CROP, device.h.scaleType)
        assertTrue(shadowOf(camera.e).isPreviewing)
        assertTrue(ShadowLog.getLogs().any { it.msg == "Preview resolution is: v_2(width=480, height=640)" })
    }
}
