/*
 * Completes the save of a ready CustomTheme. When the thumbnail result arrives, it calls
 * addCustomThemeInternal with the source bitmap, the adjusted bitmap and the new thumbnail, and
 * leaves the answer to the caller to that method.
 */
package com.zenvovan.keyboard.sdk

import android.graphics.Bitmap
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.model.CustomTheme
import com.zenvovan.keyboard.sdk.util.BitmapUtil

/**
 * Last of three steps. Any failure at any step reports onComplete(false, null) once and adds
 * nothing.
 */
internal class AddCustomThemeThumbnailCallback(
    private val callback: CreateThemeCallback?,
    private val sdk: KeyboardSDK,
    private val sourceBitmap: Bitmap?,
    private val adjustedBitmap: Bitmap?,
    private val theme: CustomTheme
) : BitmapUtil.GetBitmapCallback {

    override fun onGetBitmap(success: Boolean, thumbnail: Bitmap?) {
        if (!success) {
            // On failure addCustomThemeInternal is not called, so the theme is not handed on.
            callback?.onComplete(false, null)
            return
        }
        // Hands over source, adjusted and thumbnail bitmaps together with the caller's theme
        // unchanged.
        sdk.addCustomThemeInternal(sourceBitmap, adjustedBitmap, thumbnail, theme, callback)
    }
}
