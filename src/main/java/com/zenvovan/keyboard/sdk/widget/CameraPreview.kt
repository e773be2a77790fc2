/*
 * Shows a live Android Camera preview on this SurfaceView's surface. The view registers itself as
 * its holder's callback, so surfaceCreated sets orientation and JPEG quality and starts the
 * preview, and surfaceChanged stops it and restarts it on the same holder. Every camera call is
 * null-safe, so a null camera leaves the surface blank.
 */
package com.zenvovan.keyboard.sdk.widget

import android.content.Context
import android.hardware.Camera
import android.util.Log
import android.view.SurfaceHolder
import android.view.SurfaceView
import java.io.IOException

/**
 * 相机的预览view
 */
class CameraPreview(context: Context, private val camera: Camera?) : SurfaceView(context),
    SurfaceHolder.Callback {

    /**
     * The view's own holder; surfaceChanged uses it rather than the callback argument.
     */
    private val surfaceHolder: SurfaceHolder = holder

    init {
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        surfaceHolder.addCallback(this)
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        try {
            // 设置预览的方向为90度
            camera?.setDisplayOrientation(90)
            camera?.setPreviewDisplay(holder)
            val parameters = camera?.parameters
            parameters?.setJpegQuality(90)
            camera?.parameters = parameters
            camera?.startPreview()
        } catch (e: IOException) {
            Log.d(TAG, "${e.message}Error setting camera preview: ")
        }

    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, w: Int, h: Int) {
        if (surfaceHolder.surface == null) {
            // preview surface does not exist
            return
        }
        // Any failure from stopping is ignored so the preview is still re-attached and restarted
        // below.
        try {
            camera?.stopPreview()
        } catch (e: Exception) {
        }

        try {
            camera?.setPreviewDisplay(surfaceHolder)
            camera?.startPreview()
        } catch (e: Exception) {
            Log.d(TAG, "${e.message}Error starting camera preview: ")
        }
    }

    companion object {

        private const val cameraTag = "CameraPreview"

        val TAG: String
            get() = cameraTag
    }
}
