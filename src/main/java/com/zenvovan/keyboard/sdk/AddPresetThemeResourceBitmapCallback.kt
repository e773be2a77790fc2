/*
 * First step of a preset chain from a resource bitmap. After the load succeeds, it resizes the
 * sourceBitmap given at construction. It passes along
 * AddPresetThemeResourceBitmapThumbnailCallback, which keeps the loaded bitmap, the colors and the
 * typeface and saves a PRESET_IMAGE theme.
 */
package com.zenvovan.keyboard.sdk

import android.graphics.Bitmap
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.util.BitmapUtil

/**
 * Here the resize runs on the sourceBitmap passed at construction. The bitmap delivered to this
 * callback is passed along unchanged.
 */
internal class AddPresetThemeResourceBitmapCallback(private val callback: CreateThemeCallback?, private val sdk: KeyboardSDK,
                                             private val sourceBitmap: Bitmap?, private val textColor: Int, private val lineColor: Int,
                                             private val typeface: String?) : BitmapUtil.GetBitmapCallback {

    override fun onGetBitmap(success: Boolean, bitmap: Bitmap?) {
        if (!success) {
            if (callback != null) {
                // A failed load ends the chain with this one report, and no resize is requested.
                callback.onComplete(false, null)
            }
            return
        }
        // sourceBitmap must be non-null once the load succeeds.
        sdk.bitmapUtil.adjustKeyboardBackgroundThumbnailBitmapSize(sourceBitmap!!, AddPresetThemeResourceBitmapThumbnailCallback(callback, sdk,
                bitmap, textColor, lineColor, typeface))
    }
}
