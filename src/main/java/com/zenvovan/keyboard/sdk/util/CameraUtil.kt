/*
 * Opens the legacy android.hardware.Camera for the current id, shows it through a CameraPreview
 * added to a remembered container, and can switch to the next camera id or take a picture. The
 * context must be set before opening, and openNextCamera releases the current camera before
 * opening the next one.
 */
package com.zenvovan.keyboard.sdk.util

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import android.view.ViewGroup
import com.zenvovan.keyboard.sdk.widget.CameraPreview

class CameraUtil {
    companion object {
        @JvmStatic
        fun hasCamera(context: Context): Boolean {
            return context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)
        }
    }

    private var camera: Camera? = null
    private var cameraId = 0
    /**
     * -1 marks the count as not yet queried; the first getNumberOfCameras call caches it.
     */
    private var cameraCount = -1
    private var preview: CameraPreview? = null
    private var container: ViewGroup? = null
    var context: Context? = null
    fun getNumberOfCameras(): Int {
        if (cameraCount < 0) {
            cameraCount = Camera.getNumberOfCameras()
        }
        return cameraCount
    }

    fun openCurrentCamera(container: ViewGroup?) {
        if (getNumberOfCameras() <= 0) return
        this.container = container
        camera = null
        try {
            camera = Camera.open(cameraId)
            preview = CameraPreview(context!!, camera)
            this.container?.addView(preview)
        } catch (e: Exception) {
        }
    }

    fun openNextCamera() {
        if (getNumberOfCameras() <= 0) return
        cameraId++
        if (cameraId >= getNumberOfCameras()) {
            cameraId = 0
        }
        releaseCamera()
        openCurrentCamera(container)
    }

    fun releaseCamera() {
        if (camera == null) return
        // The preview is detached from the container before the camera it draws from is released.
        container?.removeView(preview)
        preview = null
        camera?.release()
        camera = null
    }

    fun reopenCamera() {
        // Only reopens after a release and once a container has been remembered by an earlier
        // open.
        if (camera == null && container != null) {
            openCurrentCamera(container)
        }
    }

    fun takePicture(callback: Camera.PictureCallback?) {
        camera?.takePicture(null, null, callback)
    }
}
