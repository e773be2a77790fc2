/*
 * Ends the chain begun by AddPresetThemeResourceBitmapCallback. Its sourceBitmap is the bitmap
 * loaded in that step, and the bitmap delivered here is the result of the resize passed to
 * bitmapUtil. Both are saved through addCustomThemeWithGeneratedId.
 */
package com.zenvovan.keyboard.sdk

import android.graphics.Bitmap
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.model.CustomTheme
import com.zenvovan.keyboard.sdk.util.BitmapUtil

/**
 * The delivered bitmap is saved with sourceBitmap as a PRESET_IMAGE theme. Both are passed on
 * without null checks.
 */
internal class AddPresetThemeResourceBitmapThumbnailCallback(
        private val callback: CreateThemeCallback?, private val sdk: KeyboardSDK,
        private val sourceBitmap: Bitmap?, private val textColor: Int,
        private val lineColor: Int,
        private val typeface: String?) : BitmapUtil.GetBitmapCallback {

    override fun onGetBitmap(success: Boolean, bitmap: Bitmap?) {
        // On failure nothing is saved and the caller gets (false, null).
        if (!success) {
            if (callback != null) {
                callback.onComplete(false, null)
            }
            return
        }
        // The caller's callback goes along and gets the final outcome from
        // addCustomThemeWithGeneratedId.
        sdk.addCustomThemeWithGeneratedId(sourceBitmap, bitmap, textColor, lineColor, typeface,
                CustomTheme.Type.PRESET_IMAGE, callback)
    }
}
