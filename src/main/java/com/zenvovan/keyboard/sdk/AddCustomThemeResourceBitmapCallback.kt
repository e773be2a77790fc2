/*
 * First step of a resource-based theme chain. On a successful bitmap result, it resizes the
 * thumbnailBitmap given at construction through bitmapUtil. It passes along
 * AddCustomThemeResourceBitmapThumbnailCallback, which carries the received bitmap, the colors and
 * the typeface and finishes the save.
 */
package com.zenvovan.keyboard.sdk

import android.graphics.Bitmap
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.util.BitmapUtil

/**
 * First step of a two-step chain. The constructor's thumbnailBitmap gets thumbnailed, not the
 * bitmap received in onGetBitmap.
 */
internal class AddCustomThemeResourceBitmapCallback(
    private val callback: CreateThemeCallback?,
    private val sdk: KeyboardSDK,
    private val thumbnailBitmap: Bitmap?,
    private val textColor: Int,
    private val lineColor: Int,
    private val typeface: String?
) : BitmapUtil.GetBitmapCallback {

    override fun onGetBitmap(success: Boolean, bitmap: Bitmap?) {
        if (!success) {
            // On failure the resize is never started, and the chain ends with this single report.
            callback?.onComplete(false, null)
            return
        }
        // The received bitmap is what the next step stores as the original. Throws if
        // thumbnailBitmap is null.
        sdk.bitmapUtil.adjustKeyboardBackgroundThumbnailBitmapSize(thumbnailBitmap!!, AddCustomThemeResourceBitmapThumbnailCallback(callback, sdk, bitmap, textColor, lineColor, typeface))
    }
}
