/*
 * Starts a preset chain from one loaded bitmap. It asks bitmapUtil to resize that bitmap and
 * passes along AddPresetThemeResourceThumbnailCallback, which holds the same bitmap as its
 * non-null sourceBitmap, along with the text color, line color and typeface.
 */
package com.zenvovan.keyboard.sdk

import android.graphics.Bitmap
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.util.BitmapUtil

/**
 * Preset step one: the loaded bitmap becomes the source image, and a resized thumbnail is made
 * from it.
 */
internal class AddPresetThemeResourceCallback(private val callback: CreateThemeCallback?, private val sdk: KeyboardSDK,
                                             private val textColor: Int, private val lineColor: Int, private val typeface: String?) : BitmapUtil.GetBitmapCallback {

    override fun onGetBitmap(success: Boolean, bitmap: Bitmap?) {
        if (!success) {
            // When the load fails, the resize is never requested and the caller hears (false,
            // null) only once.
            if (callback != null) {
                callback.onComplete(false, null)
            }
            return
        }
        // A successful load must deliver a non-null bitmap, because it is asserted here.
        sdk.bitmapUtil.adjustKeyboardBackgroundThumbnailBitmapSize(bitmap!!, AddPresetThemeResourceThumbnailCallback(callback, sdk,
                bitmap, textColor, lineColor, typeface))
    }
}
