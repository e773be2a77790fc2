/*
 * Takes a fetched bitmap and uses it twice: as input to the thumbnail resize in bitmapUtil, and as
 * the original kept by AddCustomThemeResourceThumbnailCallback. That callback saves both with the
 * given text color, line color and typeface.
 */
package com.zenvovan.keyboard.sdk

import android.graphics.Bitmap
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.util.BitmapUtil

/**
 * First step of a two-step chain. The fetched bitmap is thumbnailed here and also carried forward
 * as the theme's original image.
 */
internal class AddCustomThemeResourceCallback(
    private val callback: CreateThemeCallback?,
    private val sdk: KeyboardSDK,
    private val textColor: Int,
    private val lineColor: Int,
    private val typeface: String?
) : BitmapUtil.GetBitmapCallback {

    /**
     * The same bitmap object is both resized and kept as the original, so the thumbnail is made
     * from the very image that is stored.
     */
    override fun onGetBitmap(success: Boolean, bitmap: Bitmap?) {
        if (!success) {
            callback?.onComplete(false, null)
            return
        }
        // Throws if success arrives with a null bitmap. Failure ends the chain once with
        // onComplete(false, null).
        sdk.bitmapUtil.adjustKeyboardBackgroundThumbnailBitmapSize(bitmap!!, AddCustomThemeResourceThumbnailCallback(callback, sdk, bitmap, textColor, lineColor, typeface))
    }
}
