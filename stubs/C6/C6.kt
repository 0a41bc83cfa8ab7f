// Stand-in for the camera library's preview view: it keeps what it is given and offers the surface the camera draws to.
package C6

import android.graphics.SurfaceTexture
import android.widget.ImageView

class b_2 {
    @JvmField var scaleType: ImageView.ScaleType? = null

    @JvmField var previewResolution: u6.v_2? = null

    private val surface = SurfaceTexture(0)

    fun setScaleType(scaleType: ImageView.ScaleType) {
        this.scaleType = scaleType
    }

    fun setPreviewResolution(resolution: u6.v_2) {
        previewResolution = resolution
    }

    fun getPreview(): SurfaceTexture = surface
}
