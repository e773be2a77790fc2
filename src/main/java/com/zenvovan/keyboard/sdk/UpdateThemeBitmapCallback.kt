/*
 * Starts a custom theme update by resizing a newly fetched background bitmap and handing both the
 * bitmap and its resized form to UpdateThemeAdjustedCallback.
 */
package com.zenvovan.keyboard.sdk

import android.graphics.Bitmap
import com.zenvovan.keyboard.sdk.callback.UpdateThemeCallback
import com.zenvovan.keyboard.sdk.model.CustomTheme
import com.zenvovan.keyboard.sdk.util.BitmapUtil

class UpdateThemeBitmapCallback(private val mCallback: UpdateThemeCallback?,
                                private val mSDK:KeyboardSDK,
                                private val mTheme:CustomTheme): BitmapUtil.GetBitmapCallback {

    override fun onGetBitmap(success: Boolean, bitmap: Bitmap?) {
        if (success.not()) {
            mCallback?.onComplete(false, null)
            return
        }

        // bitmap!! throws if a success arrives with a null bitmap. The unresized bitmap is also
        // passed into the next callback, so both versions reach the update.
        mSDK.bitmapUtil.adjustKeyboardBackgroundThumbnailBitmapSize(bitmap!!,
        UpdateThemeAdjustedCallback(mCallback, mSDK, bitmap, mTheme))
    }
}
