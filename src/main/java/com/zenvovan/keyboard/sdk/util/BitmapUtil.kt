/*
 * Sizes keyboard background images and their square thumbnails for the current display, and loads
 * bitmaps from files. The public entry points pick a target size from keyboardBackgroundSize or
 * thumbnailSize and hand it to loadResourceBitmap or resizeBitmapAsync. Those run through
 * ThreadUtil.callInBackground and report through a GetBitmapCallback. Both paths end in
 * cropBitmapToSize, which scales the image to cover the target and keeps its centre. The one
 * shared instance holds the application context that every size and resource lookup reads.
 */
package com.zenvovan.keyboard.sdk.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.text.TextUtils
import com.zenvovan.keyboard.sdk.R
import com.zenvovan.keyboard.sdk.model.Size
import kotlin.math.roundToInt

class BitmapUtil private constructor(private var context: Context?) {
    interface GetBitmapCallback {
        fun onGetBitmap(success: Boolean, bitmap: Bitmap?)
    }

    companion object {
        private var instance: BitmapUtil? = null

        @JvmStatic
        fun sharedInstance(context: Context?): BitmapUtil? {
            if (instance == null) {
                instance = BitmapUtil(context?.applicationContext)
            }
            return instance
        }
    }

    fun adjustKeyboardBackgroundBitmapSize(src: Bitmap, callback: GetBitmapCallback?) {
        resizeBitmapAsync(src, keyboardBackgroundSize(), callback)
    }

    fun adjustKeyboardBackgroundThumbnailBitmapSize(src: Bitmap, callback: GetBitmapCallback?) {
        resizeBitmapAsync(src, thumbnailSize(), callback)
    }

    fun getKeyboardBackgroundBitmap(resId: Int, callback: GetBitmapCallback?) {
        loadResourceBitmap(resId, keyboardBackgroundSize(), callback)
    }

    fun getKeyboardBackgroundThumbnailBitmap(resId: Int, callback: GetBitmapCallback?) {
        loadResourceBitmap(resId, thumbnailSize(), callback)
    }

    /**
     * Null or empty paths return null without touching the file system; otherwise
     * BitmapFactory.decodeFile returns null for a file it cannot decode.
     */
    fun loadBitmap(path: String?): Bitmap? {
        return if (TextUtils.isEmpty(path)) {
            null
        } else BitmapFactory.decodeFile(path)
    }

    fun loadBitmapAsync(path: String?, callback: (Boolean, Bitmap?) -> Unit) {
        ThreadUtil.callInBackground(object : ThreadUtil.Task<Bitmap> {
            @Throws(Exception::class)
            override fun call(): Bitmap? {
                return loadBitmap(path)
            }

            override fun onSuccess(bitmap: Bitmap?) {
                callback(true, bitmap)
            }

            override fun onFailure(e: Exception) {
                callback(false, null)
            }
        })
    }

    private fun loadResourceBitmap(resId: Int, targetSize: Size, callback: GetBitmapCallback?) {
        ThreadUtil.callInBackground(object : ThreadUtil.Task<Bitmap?> {
            @Throws(Exception::class)
            override fun call(): Bitmap? {
                // Decoding with a power-of-two sample size first keeps the full-size image out of
                // memory before the exact crop.
                val originalSize = readResourceSize(resId)
                val sampleSize = calculateSampleSize(originalSize, targetSize)
                val options = BitmapFactory.Options()
                options.inSampleSize = sampleSize
                val original = BitmapFactory.decodeResource(context?.resources, resId, options)
                // A match is returned directly; otherwise cropBitmapToSize builds a new bitmap and
                // the decoded intermediate is recycled.
                if (targetSize.isEqualToSize(original.width, original.height)) {
                    return original
                }
                val result = cropBitmapToSize(original, targetSize)
                original.recycle()
                return result
            }

            override fun onSuccess(bitmap: Bitmap?) {
                callback?.onGetBitmap(true, bitmap)
            }

            override fun onFailure(e: Exception) {
                callback?.onGetBitmap(false, null)
            }
        })
    }

    private fun resizeBitmapAsync(bitmap: Bitmap, size: Size, callback: GetBitmapCallback?) {
        // A bitmap already at the target size is handed back synchronously on the caller's thread
        // without a background task; the source bitmap is not recycled here.
        if (size.isEqualToSize(bitmap.width, bitmap.height)) {
            callback?.onGetBitmap(true, bitmap)
            return
        }
        ThreadUtil.callInBackground(object : ThreadUtil.Task<Bitmap?> {
            override fun call(): Bitmap? {
                return cropBitmapToSize(bitmap, size)
            }

            override fun onSuccess(bitmap: Bitmap?) {
                callback?.onGetBitmap(true, bitmap)
            }

            override fun onFailure(e: Exception) {
                callback?.onGetBitmap(false, null)
            }
        })
    }

    // Scales the bitmap to cover the target size and crops its centre.
    private fun cropBitmapToSize(bitmap: Bitmap, size: Size): Bitmap {
        if (size.isEqualToSize(bitmap.width, bitmap.height)) {
            return bitmap
        }
        val matrix = Matrix()
        // The larger ratio makes the scaled image cover both target sides. For a 2000x1000 bitmap
        // and a 1080x600 target, scale is max(0.54, 0.6) = 0.6, so the source window is 1800x1000
        // at x 100, y 0, and scaling that window by 0.6 yields 1080x600.
        val scale = maxOf(
            size.width.toFloat() / bitmap.width,
            size.height.toFloat() / bitmap.height
        )
        matrix.postScale(scale, scale)
        val width = (size.width / scale).roundToInt()
        val height = (size.height / scale).roundToInt()
        val x = ((bitmap.width - width) / 2f).roundToInt()
        val y = ((bitmap.height - height) / 2f).roundToInt()
        return Bitmap.createBitmap(bitmap, x, y, width, height, matrix, true)
    }

    private fun readResourceSize(resId: Int): Size {
        val options = BitmapFactory.Options()
        // Only outWidth and outHeight are filled; no pixel memory is allocated.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeResource(context?.resources, resId, options)
        return Size(options.outWidth, options.outHeight)
    }

    // Largest power of two not above the down-scale ratio.
    private fun calculateSampleSize(originalSize: Size, targetSize: Size): Int {
        // The smaller ratio keeps the sampled image at least as large as the target on both sides.
        // For 3000x2000 to 1080x600 the ratio is about 2.78, so the loop settles on 2; ratios
        // under 2 keep 1.
        val scale = minOf(
            originalSize.width.toFloat() / targetSize.width,
            originalSize.height.toFloat() / targetSize.height
        )
        var sampleSize = 1
        if (scale >= 2f) {
            var i = 1
            while (i <= scale) {
                sampleSize = i
                i *= 2
            }
        }
        return sampleSize
    }

    private fun keyboardBackgroundSize(): Size {
        val context = this.context ?: return Size(0, 0)
        val resources = context.resources
        val metrics = resources.displayMetrics
        // The shorter screen side is used so the width matches portrait orientation whichever way
        // the device is held; the height comes from a dimension resource.
        val width = minOf(metrics.widthPixels, metrics.heightPixels)
        val height = resources.getDimensionPixelSize(R.dimen.background_image_height)
        return Size(width, height)
    }

    private fun thumbnailSize(): Size {
        val context = this.context ?: return Size(0, 0)
        val metrics = context.resources.displayMetrics
        // A square a third of the shorter screen side, for example 360 px on a 1080x1920 display.
        val size = (minOf(
            metrics.widthPixels,
            metrics.heightPixels
        ) / 3f).roundToInt()
        return Size(size, size)
    }
}
