package com.zenvovan.keyboard.sdk

import android.graphics.Bitmap
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.util.BitmapUtil

/**
 * Here the resize runs on the thumbnailBitmap passed at construction. The bitmap delivered to this
 * callback is passed along unchanged.
 */
internal class AddPresetThemeBitmapCallback3(private val callback: CreateThemeCallback?, private val sdk: KeyboardSDK,
                                             private val thumbnailBitmap: Bitmap?, private val textColor: Int, private val lineColor: Int,
                                             private val typeface: String?) : BitmapUtil.GetBitmapCallback {

    override fun onGetBitmap(success: Boolean, bitmap: Bitmap?) {
        if (!success) {
            if (callback != null) {
                callback.onComplete(false, null)
            }
            return
        }
        // thumbnailBitmap must be non-null once the load succeeds.
        sdk.bitmapUtil.adjustKeyboardBackgroundThumbnailBitmapSize(thumbnailBitmap!!, AddPresetThemeResultCallback3(callback, sdk,
                bitmap, textColor, lineColor, typeface))
    }
}
