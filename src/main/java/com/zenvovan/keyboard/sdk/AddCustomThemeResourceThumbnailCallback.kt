/*
 * Last step of the chain begun by AddCustomThemeResourceCallback. It pairs the resized thumbnail
 * with the fetched original and saves them as a USER_IMAGE theme, with the text color, line color
 * and typeface from the first step.
 */
package com.zenvovan.keyboard.sdk

import android.graphics.Bitmap
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.model.CustomTheme
import com.zenvovan.keyboard.sdk.util.BitmapUtil

internal class AddCustomThemeResourceThumbnailCallback(
    private val callback: CreateThemeCallback?,
    private val sdk: KeyboardSDK,
    private val originalBitmap: Bitmap?,
    private val textColor: Int,
    private val lineColor: Int,
    private val typeface: String?
) : BitmapUtil.GetBitmapCallback {

    /**
     * Final step. The bitmap received here becomes the thumbnail, and the original comes
     * unchanged from the first step.
     */
    override fun onGetBitmap(success: Boolean, thumbnail: Bitmap?) {
        // A failure at either step reports onComplete(false, null) once, so no theme is added.
        if (!success) {
            callback?.onComplete(false, null)
            return
        }
        // The outcome reaches the caller from addCustomThemeWithGeneratedId, which receives the
        // caller's callback.
        sdk.addCustomThemeWithGeneratedId(originalBitmap, thumbnail, textColor, lineColor, typeface, CustomTheme.Type.USER_IMAGE, callback)
    }
}
