/*
 * Captures a photo for a keyboard theme and passes it to the host CreateThemeActivity for editing.
 * onViewCreated sets up the texture view and a Camera2StateMachine. onResume asks for camera
 * permission and starts the machine, and onPause stops it. A shutter tap runs onClickShutter,
 * which decodes the latest frame, rotates it to match the display, saves it to a temp file in the
 * external cache and calls startEditImage with that path. A second route, from onCapture through
 * pictureCallback to onPictureTaken, does the same through CameraUtil and retries the decode at
 * coarser sample sizes when memory runs out.
 */
package com.zenvovan.keyboard.sdk.fragment.theme

import android.app.Activity
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.Camera
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.zenvovan.keyboard.sdk.ProgressDialog
import com.zenvovan.keyboard.sdk.R
import com.zenvovan.keyboard.sdk.activity.CreateThemeActivity
import com.zenvovan.keyboard.sdk.app.Fragment
import com.zenvovan.keyboard.sdk.util.Camera2StateMachine
import com.zenvovan.keyboard.sdk.util.CameraUtil
import com.zenvovan.keyboard.sdk.util.FileUtil
import com.zenvovan.keyboard.sdk.widget.AutoFitTextureView

class CreateThemeFromCameraFragment : Fragment() {
    /**
     * Created once per fragment instance and shown by onCapture before a picture is requested.
     */
    private val progressDialog: ProgressDialog = ProgressDialog.newInstance("画像読み込み中…")
    private var cameraUtil: CameraUtil? = null
    /**
     * Stays true from a shutter tap until the captured image has been saved to a file.
     */
    private var capturing = false
    private var textureView: AutoFitTextureView? = null
    /**
     * Created in onViewCreated, so it is null until the view exists, and the ?. calls in onResume
     * and onPause do nothing before then.
     */
    private var cameraStateMachine: Camera2StateMachine? = null

    private val permissionRequestCode = 200

    private fun requestCameraPermission() {
        // Asks only when the permission is not already granted, so later resumes after granting
        // skip the request.
        if (ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.CAMERA)
            != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(arrayOf(android.Manifest.permission.CAMERA), permissionRequestCode)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        if (requestCode == permissionRequestCode) {
            // An empty result array means the request was interrupted; both that case and a denial
            // just show a toast.
            if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "Camera permission is required to use the camera.", Toast.LENGTH_SHORT).show()
            }
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // Uses the base class's view if it supplies one, otherwise inflates this fragment's own
        // layout.
        return super.onCreateView(inflater, container, savedInstanceState)
            ?: inflater.inflate(R.layout.fragment_create_theme_from_camera, container, false)
    }

    override fun onResume() {
        super.onResume()
        requestCameraPermission()
        if (activity is Activity) {
            // The machine gets the texture view set in onViewCreated, which runs before the first
            // onResume.
            cameraStateMachine?.onResume(activity as Activity, textureView)
        }
    }

    override fun onPause() {
        cameraStateMachine?.onPause()
        super.onPause()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        textureView = findViewById(R.id.TextureView) as AutoFitTextureView?
        cameraStateMachine = Camera2StateMachine()
        val shutterButton = findViewById<View>(R.id.imageButton1)
        shutterButton?.setOnClickListener { clicked -> onShutterClicked(this, clicked) }
    }

    fun onClickShutter() {
        // Further taps are ignored until the picture taken is handed to the editor, so only one
        // takePicture request is issued at a time.
        if (capturing) return
        capturing = true

        cameraStateMachine?.takePicture { reader ->
            val image = reader.acquireLatestImage()
            // The first plane's bytes are copied into a separate array before image.close, because
            // the buffer belongs to the image and is released with it.
            val buffer = image.planes[0].buffer
            val bytes = ByteArray(buffer.remaining())
            buffer.get(bytes)
            var bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            image.close()

            // 回転処理（必要に応じて）
            val rotation = activity!!.windowManager.defaultDisplay.rotation
            // getOrientation turns the display rotation into a rotation angle. The rotated copy is
            // a new bitmap, so the original can be recycled right after.
            val orientation = cameraStateMachine!!.getOrientation(rotation)
            val rotatedBitmap = rotateBitmap(bitmap, orientation.toFloat())
            bitmap.recycle()

            val createThemeActivity = activity as CreateThemeActivity?
            FileUtil.saveToTempFile(
                rotatedBitmap,
                activity?.externalCacheDir,
                object : FileUtil.SaveToTempFileCallback {
                    override fun onTempFileSaved(tempImagePath: String?) {
                        // capturing is cleared only here, after the file is saved, so taps during
                        // decoding or saving are ignored.
                        capturing = false
                        createThemeActivity?.startEditImage(tempImagePath, false)
                    }
                }
            )
        }
    }

    private fun rotateBitmap(source: Bitmap, angle: Float): Bitmap {
        val matrix = Matrix().apply { postRotate(angle) }
        // Builds a new full-size bitmap with the rotation applied and filtering on, and leaves the
        // source for the caller to recycle.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

    val pictureCallback = Camera.PictureCallback { data, camera ->
        onPictureTaken(data, camera)
    }

    private fun onPictureTaken(data: ByteArray, camera: Camera) {
        // Releases the camera before decoding, which frees its resources before the large bitmap
        // allocations below.
        cameraUtil?.releaseCamera()
        System.gc()
        var bitmap: Bitmap? = null
        var fail = true

        // Retry with a larger sample size each time decoding runs out of memory
        var sampleSize = 1
        var i = 1
        // i runs from 1 to 9, so there are at most nine attempts, and attempt k decodes with
        // inSampleSize k. For example, an out-of-memory failure at size 1 retries at size 2, which
        // asks for roughly half the width and height.
        while (i < 10) {
            try {
                i++
                val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.size, options)
                // This route always rotates by a fixed 90 degrees rather than reading the display
                // rotation.
                bitmap = rotateBitmap(bitmap, 90F)
                fail = false
                break
            } catch (e: OutOfMemoryError) {
                System.gc()
            }
            sampleSize++
        }

        // fail stays true only when every attempt threw OutOfMemoryError, and then a dialog tells
        // the user the feature can't run on this device.
        if (fail) {
            AlertDialog.Builder(activity)
                .setTitle("申し訳ございません")
                .setMessage("ご利用中の端末ではハードウェア的に厳しいため、本機能はご利用いただけません。")
                .setPositiveButton("OK", null)
                .show()

        } else {
            val createThemeActivity = activity as CreateThemeActivity?
            FileUtil.saveToTempFile(bitmap, activity?.externalCacheDir,
                object : FileUtil.SaveToTempFileCallback {
                    override fun onTempFileSaved(tempImagePath: String?) {
                        // Recycled only inside the save callback, so the saving code can still
                        // read the bitmap.
                        bitmap?.recycle()
                        createThemeActivity?.startEditImage(tempImagePath, false)
                    }
                })
        }

    }

    private fun onCapture() {
        // The picture data comes back through pictureCallback into onPictureTaken.
        progressDialog.show(fragmentManager!!, "TAG")
        cameraUtil?.takePicture(pictureCallback)
    }

    companion object {
        private fun onShutterClicked(fragment: CreateThemeFromCameraFragment, view: View) {
            fragment.onClickShutter()
        }

        fun newInstance(): CreateThemeFromCameraFragment {
            val fragment = CreateThemeFromCameraFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
