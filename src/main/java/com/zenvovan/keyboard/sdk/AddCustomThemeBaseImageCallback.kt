/*
 * Receives a resized background bitmap, asks BitmapUtil for a thumbnail of it, and hands both,
 * with the source bitmap and the theme, to AddCustomThemeThumbnailCallback. A failed resize ends
 * the theme creation with onComplete(false, null).
 */
package com.zenvovan.keyboard.sdk

import android.graphics.Bitmap
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.model.CustomTheme
import com.zenvovan.keyboard.sdk.util.BitmapUtil

/**
 * Second of three steps. It carries the source bitmap from the first step forward unchanged.
 */
internal class AddCustomThemeBaseImageCallback(
    private val callback: CreateThemeCallback?,
    private val sdk: KeyboardSDK,
    private val sourceBitmap: Bitmap?,
    private val theme: CustomTheme
) : BitmapUtil.GetBitmapCallback {

    override fun onGetBitmap(success: Boolean, bitmap: Bitmap?) {
        if (!success) {
            // With a null callback the failure is reported to no one.
            callback?.onComplete(false, null)
            return
        }
        // The resized bitmap is thumbnailed here and also kept as the adjusted background. Throws
        // if it is null.
        sdk.bitmapUtil.adjustKeyboardBackgroundThumbnailBitmapSize(bitmap!!, AddCustomThemeThumbnailCallback(callback, sdk, sourceBitmap, bitmap, theme))
    }
}
