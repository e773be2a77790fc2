/*
 * Takes a fetched bitmap as the theme's original and loads the thumbnail from resourceId rather
 * than from that bitmap. Both go on, with the colors and typeface, to
 * AddCustomThemeBitmapResourceThumbnailCallback. A failed fetch ends with onComplete(false, null).
 */
package com.zenvovan.keyboard.sdk

import android.graphics.Bitmap
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.util.BitmapUtil

/**
 * First step for a resource image. The fetched bitmap is kept as the original while a second
 * bitmap loads from resourceId.
 */
internal class AddCustomThemeBitmapResourceCallback(
    private val callback: CreateThemeCallback?,
    private val sdk: KeyboardSDK,
    private val resourceId: Int,
    private val textColor: Int,
    private val lineColor: Int,
    private val typeface: String?
) : BitmapUtil.GetBitmapCallback {

    override fun onGetBitmap(success: Boolean, bitmap: Bitmap?) {
        if (!success) {
            // The thumbnail is never requested when the first fetch fails.
            callback?.onComplete(false, null)
            return
        }
        // Has no !!, so a null bitmap on success passes through as the original instead of
        // throwing.
        sdk.bitmapUtil.getKeyboardBackgroundThumbnailBitmap(resourceId, AddCustomThemeBitmapResourceThumbnailCallback(callback, sdk, bitmap, textColor, lineColor, typeface))
    }
}
