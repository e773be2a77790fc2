/*
 * Connects a bitmap load to the single-image save. The loaded bitmap and the given CustomTheme go
 * to addCustomThemeInternalWithoutThumbNail with the caller's callback, and the caller then gets
 * its answer from that path.
 */
package com.zenvovan.keyboard.sdk

import android.graphics.Bitmap
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.model.CustomTheme
import com.zenvovan.keyboard.sdk.util.BitmapUtil

/**
 * Receives the loaded bitmap and hands it to the no-thumbnail save path together with the theme.
 */
internal class AddCustomThemeWithoutThumbNailBitmapCallback(private val callback: CreateThemeCallback?,
                                                             private val sdk: KeyboardSDK, private val theme: CustomTheme) : BitmapUtil.GetBitmapCallback {

    override fun onGetBitmap(success: Boolean, bitmap: Bitmap?) {
        // After a failed load the bitmap is not used and the caller gets (false, null).
        if (!success) {
            if (callback != null) {
                callback.onComplete(false, null)
            }
            return
        }
        // No thumbnail is made on this path, and only the loaded bitmap is handed on.
        sdk.addCustomThemeInternalWithoutThumbNail(bitmap, theme, callback)
    }
}
