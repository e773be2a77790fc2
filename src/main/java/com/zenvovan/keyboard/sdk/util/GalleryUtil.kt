/*
 * Builds an ACTION_OPEN_DOCUMENT intent for picking images, and decodes a chosen uri into a bitmap
 * that is downsampled for the screen and turned upright. decodeDocumentBitmap reads the same uri
 * three times inside a ThreadUtil background task. First readRotation takes the EXIF orientation,
 * then readImageSize reads only the bounds, and a final decode applies the sample size from
 * calculateSampleSize before rotating. One shared instance from sharedInstance holds the context
 * that every read goes through.
 */
package com.zenvovan.keyboard.sdk.util

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.util.DisplayMetrics
import androidx.exifinterface.media.ExifInterface
import com.zenvovan.keyboard.sdk.model.Size
import java.io.BufferedInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

/**
 * Util to pick images from the gallery through the Storage Access Framework (OPEN_DOCUMENT)
 * and decode them.
 */
class GalleryUtil private constructor(private val context: Context?) {

    /**
     * Returns the uri unchanged, and decodeDocumentBitmap reads through whatever this returns.
     */
    private fun resolveUri(uri: Uri): Uri {
        return uri
    }

    @Throws(IOException::class)
    private fun readRotation(uri: Uri): Float {
        val resolver: ContentResolver? = context?.contentResolver
        val inputStream: InputStream? = resolver?.openInputStream(uri)
        // use closes the stream once ExifInterface has read it. A missing orientation tag counts
        // as ORIENTATION_NORMAL, which yields 0 degrees.
        val orientation: Int = inputStream.use { ExifInterface(BufferedInputStream(it)).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL) }
        // EXIF orientation values 3, 6 and 8 mean a rotation by 180, 90 and 270 degrees
        return when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> 0f
        }
    }

    @Throws(FileNotFoundException::class)
    private fun readImageSize(uri: Uri): Size {
        val bitmapOptions: BitmapFactory.Options = BitmapFactory.Options()
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        bitmapOptions.inJustDecodeBounds = true
        val resolver: ContentResolver? = context?.contentResolver
        resolver?.openInputStream(uri).use { BitmapFactory.decodeStream(it, null, bitmapOptions) }
        return Size(bitmapOptions.outWidth, bitmapOptions.outHeight)
    }

    /**
     * Decodes the image at [uri], downsampled to the screen size and rotated by its EXIF
     * orientation, and passes the result to [callback].
     */
    fun decodeDocumentBitmap(uri: Uri?, callback: (Boolean, Bitmap?) -> Unit) {
        // A null uri fails at once on the calling thread, without starting background work.
        if (uri == null) {
            callback.invoke(false, null)
            return
        }
        val resolvedUri = resolveUri(uri)
        ThreadUtil.callInBackground(object : ThreadUtil.Task<Bitmap> {
            @Throws(IOException::class)
            override fun call(): Bitmap? {
                // Read rotation
                val rotation: Float = readRotation(resolvedUri)
                // Calc sampleSize
                val imageSize: Size = readImageSize(resolvedUri)
                val sampleSize: Int = calculateSampleSize(imageSize, rotation)
                // Decode with inSampleSize set
                val options = BitmapFactory.Options()
                options.inSampleSize = sampleSize
                // A fresh stream is opened because the earlier ones were consumed. If decoding
                // yields null, call returns null, which onSuccess still reports as true with a
                // null bitmap.
                val tempBitmap: Bitmap = context?.contentResolver?.openInputStream(resolvedUri).use { BitmapFactory.decodeStream(
                        BufferedInputStream(it),
                        null, options) }
                    ?: return null
                // Rotate
                if (rotation > 0) {
                    val matrix = Matrix()
                    matrix.postRotate(rotation)
                    val newBitmap: Bitmap = Bitmap.createBitmap(
                            tempBitmap, 0, 0,
                            tempBitmap.width, tempBitmap.height, matrix, true
                    )
                    // The unrotated bitmap is recycled because only the rotated copy is returned.
                    tempBitmap.recycle()
                    return newBitmap
                }
                return tempBitmap
            }

            override fun onSuccess(result: Bitmap?) {
                callback.invoke(true, result)
            }

            override fun onFailure(throwable: Exception) {
                callback.invoke(false, null)
            }
        })
    }

    fun getGalleryIntent(): Intent {
        val i = Intent(Intent.ACTION_OPEN_DOCUMENT)
        // CATEGORY_OPENABLE limits the picker to documents that can be opened as a stream, which
        // the decode path reads through openInputStream.
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        return i
    }

    private fun calculateSampleSize(imageSize: Size, rotation: Float): Int {
        var sampleSize = 1
        // At 90 or 270 degrees the stored height becomes the upright width, so that edge is
        // measured instead.
        var imageLongEdge: Int = if (rotation == 90f|| rotation == 270f) imageSize.height else imageSize.width
        val screenShortEdge: Int = screenMinSize
        if (screenShortEdge < imageLongEdge) {
            // Keeps doubling until the edge falls below the screen's short edge, then steps back
            // once so the decoded edge stays at least that large. For example, 4000 wide on a 1080
            // screen goes 1, 2, 4 (1000 < 1080), then halves to 2, decoding 2000 wide.
            while (imageLongEdge / sampleSize >= screenShortEdge) sampleSize *= 2
            sampleSize /= 2
        }
        return sampleSize
    }

    private val screenMinSize: Int
        get() {
            // Without a context or its resources this is 0.
            val dm: DisplayMetrics = context?.resources?.displayMetrics ?: return 0
            return Math.min(dm.widthPixels, dm.heightPixels)
        }

    companion object {

        private var instance: GalleryUtil? = null

        /**
         * The instance is created on the first call, and later calls ignore their context
         * argument.
         */
        fun sharedInstance(context: Context?): GalleryUtil? {
            if (instance == null) {
                // Only the application context is kept, so the singleton does not hold on to a
                // short-lived context passed in by the caller.
                instance = GalleryUtil(context?.applicationContext)
            }
            return instance
        }
    }
}
