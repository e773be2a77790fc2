/*
 * Begins a preset chain that makes two loads. The bitmap arriving here is kept as the source.
 * bitmapUtil then loads a thumbnail from resId, and AddPresetThemeResourcesThumbnailCallback saves
 * both with the colors and typeface.
 */
package com.zenvovan.keyboard.sdk

import android.graphics.Bitmap
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.util.BitmapUtil

/**
 * Here the thumbnail is loaded separately from resId instead of being resized from the bitmap. The
 * loaded bitmap becomes the source.
 */
internal class AddPresetThemeResourcesCallback(private val callback: CreateThemeCallback?, private val sdk: KeyboardSDK,
                                             private val resId: Int, private val textColor: Int, private val lineColor: Int,
                                             private val typeface: String?) : BitmapUtil.GetBitmapCallback {

    override fun onGetBitmap(success: Boolean, bitmap: Bitmap?) {
        // If the first load fails, the thumbnail is never requested.
        if (!success) {
            if (callback != null) {
                callback.onComplete(false, null)
            }
            return
        }
        // Only the success flag decides whether to continue, and the source bitmap travels on as
        // received.
        sdk.bitmapUtil.getKeyboardBackgroundThumbnailBitmap(resId,
                AddPresetThemeResourcesThumbnailCallback(callback, sdk, bitmap, textColor, lineColor, typeface))
    }
}
