/*
 * Opens the save of a ready CustomTheme. On success it resizes originalBitmap to the keyboard
 * background size. It then hands the result, with the received bitmap and the theme, to
 * AddCustomThemeBaseImageCallback for the next step.
 */
package com.zenvovan.keyboard.sdk

import android.graphics.Bitmap
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.model.CustomTheme
import com.zenvovan.keyboard.sdk.util.BitmapUtil

/**
 * First of three steps that add an existing CustomTheme rather than building one from colors and a
 * typeface.
 */
internal class AddCustomThemeImageCallback(
    private val callback: CreateThemeCallback?,
    private val sdk: KeyboardSDK,
    private val originalBitmap: Bitmap?,
    private val theme: CustomTheme
) : BitmapUtil.GetBitmapCallback {

    override fun onGetBitmap(success: Boolean, bitmap: Bitmap?) {
        if (!success) {
            // A failure here ends the save before any resizing starts.
            callback?.onComplete(false, null)
            return
        }
        // Resizes originalBitmap to full background size, and the received bitmap travels on as
        // the source. Throws if originalBitmap is null.
        sdk.bitmapUtil.adjustKeyboardBackgroundBitmapSize(originalBitmap!!, AddCustomThemeBaseImageCallback(callback, sdk, bitmap, theme))
    }
}
