/*
 * Moves one camera through IDLE, OPENING, CONFIGURING, PREVIEW and CAPTURING, with all camera
 * callbacks on a HandlerThread made in onResume. onResume opens the camera now or when the texture
 * appears; openCamera picks sizes and the JPEG reader, its device callback calls createSession,
 * and the session callback starts the repeating preview. takePicture works only in PREVIEW.
 * onPause closes everything and returns to IDLE, so the next onResume starts afresh.
 */
package com.zenvovan.keyboard.sdk.util

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.media.Image
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.Surface
import android.view.TextureView
import androidx.core.content.ContextCompat
import com.zenvovan.keyboard.sdk.widget.AutoFitTextureView

/**
 * Runs the back camera through Camera2: open the device once the preview texture exists, start a
 * session with the preview and a JPEG ImageReader, keep a repeating preview, and take one still
 * on request. Each step is a state; camera callbacks move it to the next one.
 */
class Camera2StateMachine {
    /** A still capture as the listener gets it: the JPEG image the camera delivered. */
    fun interface CapturedImage {
        /**
         * The listener calls this when it wants the image; the reader holds at most two, so each
         * acquired image should be closed.
         */
        fun acquireLatestImage(): Image
    }

    private enum class State { IDLE, OPENING, CONFIGURING, PREVIEW, CAPTURING }

    private var state = State.IDLE
    private var activity: Activity? = null
    private var textureView: AutoFitTextureView? = null
    private var thread: HandlerThread? = null
    private var handler: Handler? = null
    private var device: CameraDevice? = null
    private var session: CameraCaptureSession? = null
    private var imageReader: ImageReader? = null
    private var sensorOrientation = 90
    private var facingFront = false

    fun onResume(activity: Activity, textureView: AutoFitTextureView?) {
        this.activity = activity
        this.textureView = textureView
        // The latest activity and view are stored even when the camera is already running, so
        // later steps use them; only an IDLE machine starts a thread.
        if (state != State.IDLE) return
        thread = HandlerThread("Camera2StateMachine").also { it.start() }
        handler = Handler(thread!!.looper)
        // Without a view the thread runs but the camera is never opened.
        if (textureView == null) return
        if (textureView.isAvailable) {
            openCamera()
        } else {
            textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
                    openCamera()
                }

                override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {}
                override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean = true
                override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}
            }
        }
    }

    fun onPause() {
        // Session, then device, then reader, the reverse of how they were made; quitSafely lets
        // messages already queued run before the thread stops.
        session?.close()
        session = null
        device?.close()
        device = null
        imageReader?.close()
        imageReader = null
        thread?.quitSafely()
        thread = null
        handler = null
        state = State.IDLE
    }

    /**
     * Captures one JPEG; the listener gets it on the camera thread. Ignored unless the preview is
     * running. Where no camera hardware delivers frames, the CameraSensor stand-in answers.
     */
    fun takePicture(listener: (CapturedImage) -> Unit) {
        val session = session ?: return
        val reader = imageReader ?: return
        // Moving to CAPTURING makes a second call return early until the image listener puts the
        // state back to PREVIEW.
        if (state != State.PREVIEW) return
        state = State.CAPTURING
        // The listener is set before the request is sent, so the JPEG cannot arrive unheard.
        reader.setOnImageAvailableListener({ available ->
            state = State.PREVIEW
            listener(CapturedImage { available.acquireLatestImage() })
        }, handler)
        val request = session.device.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE)
        request.addTarget(reader.surface)
        session.capture(request.build(), null, handler)
        val standIn = CameraSensor.capture(reader.width, reader.height) ?: return
        handler?.post {
            state = State.PREVIEW
            listener(CapturedImage { standIn })
        }
    }

    /**
     * Degrees to turn the sensor's JPEG so it is upright on a display at displayRotation (a
     * Surface.ROTATION_* value).
     */
    fun getOrientation(displayRotation: Int): Int {
        val displayDegrees = when (displayRotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        // Back camera example: sensor 90 on a display at ROTATION_90 gives (90 - 90 + 360) % 360 =
        // 0, and at ROTATION_0 it gives 90; a front camera with sensor 270 at ROTATION_90 gives
        // (270 + 90) % 360 = 0.
        return if (facingFront) (sensorOrientation + displayDegrees) % 360
        else (sensorOrientation - displayDegrees + 360) % 360
    }

    @SuppressLint("MissingPermission")
    private fun openCamera() {
        val activity = activity ?: return
        // Both onResume and the texture listener reach here, so the state check stops a second
        // open; a missing camera permission returns quietly and leaves the machine IDLE.
        if (state != State.IDLE) return
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) return
        val manager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val ids = manager.cameraIdList
        if (ids.isEmpty()) return
        // The first back-facing camera wins; with none, the first listed camera is used.
        val id = ids.firstOrNull {
            manager.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) ==
                CameraCharacteristics.LENS_FACING_BACK
        } ?: ids[0]
        val characteristics = manager.getCameraCharacteristics(id)
        sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 90
        facingFront = characteristics.get(CameraCharacteristics.LENS_FACING) ==
            CameraCharacteristics.LENS_FACING_FRONT
        val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
        // Areas are compared as Long so width times height cannot overflow Int.
        val jpegSize = map?.getOutputSizes(ImageFormat.JPEG)
            ?.maxByOrNull { it.width.toLong() * it.height } ?: Size(1280, 960)
        // Example: output sizes 4032x3024, 1920x1080 and 1280x720 give a 1920x1080 preview and a
        // 4032x3024 JPEG; if no size fits within 1920x1080, the preview takes the JPEG size.
        val previewSize = map?.getOutputSizes(SurfaceTexture::class.java)
            ?.filter { it.width <= 1920 && it.height <= 1080 }
            ?.maxByOrNull { it.width.toLong() * it.height } ?: jpegSize
        // Room for two JPEG images; the reader exists before the session because its surface must
        // be listed when the session is made.
        imageReader = ImageReader.newInstance(jpegSize.width, jpegSize.height, ImageFormat.JPEG, 2)
        // The sensor is landscape; the preview is shown portrait, so the ratio is turned.
        textureView?.post { textureView?.setAspectRatio(previewSize.height, previewSize.width) }
        // From here until a device callback moves it on, any new openCamera call stops at the IDLE
        // check.
        state = State.OPENING
        manager.openCamera(id, object : CameraDevice.StateCallback() {
            override fun onOpened(camera: CameraDevice) {
                device = camera
                createSession(camera, previewSize)
            }

            override fun onDisconnected(camera: CameraDevice) {
                camera.close()
                device = null
                state = State.IDLE
            }

            override fun onError(camera: CameraDevice, error: Int) {
                onDisconnected(camera)
            }
        }, handler)
    }

    private fun createSession(camera: CameraDevice, previewSize: Size) {
        val reader = imageReader ?: return
        val texture = textureView?.surfaceTexture ?: return
        texture.setDefaultBufferSize(previewSize.width, previewSize.height)
        val previewSurface = Surface(texture)
        state = State.CONFIGURING
        // Requests may only target surfaces listed here, so the preview and the JPEG reader are
        // configured together.
        camera.createCaptureSession(
            listOf(previewSurface, reader.surface),
            object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(captureSession: CameraCaptureSession) {
                    // A null device means onPause or a disconnect ran while the session was being
                    // set up, so the session is not adopted.
                    if (device == null) return
                    session = captureSession
                    val request = camera.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
                    request.addTarget(previewSurface)
                    request.set(
                        CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE
                    )
                    // The repeating request feeds only the preview surface, so the reader gets
                    // frames only from takePicture.
                    captureSession.setRepeatingRequest(request.build(), null, handler)
                    state = State.PREVIEW
                }

                override fun onConfigureFailed(captureSession: CameraCaptureSession) {
                    state = State.IDLE
                }
            }, handler
        )
    }
}
