// Stand-in for the camera library's configuration step: once the capabilities are known, it sets the largest preview size.
package z6

import kotlinx.coroutines.CoroutineScope
import shared.ZipCameraUtils
import kotlin.coroutines.Continuation

class b_2(
    device: r6.e_2,
    private val cameraDevice: r6.c_2,
    continuation: Continuation<*>?
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val capabilities = cameraDevice.a.get() as j6.a_2
        val largest = capabilities.previewResolutions.maxBy { it.width * it.height }
        val camera = cameraDevice.e ?: ZipCameraUtils.throwUninitialized("camera")
        val parameters = camera.parameters
        parameters.setPreviewSize(largest.width, largest.height)
        camera.parameters = parameters
    }
}
