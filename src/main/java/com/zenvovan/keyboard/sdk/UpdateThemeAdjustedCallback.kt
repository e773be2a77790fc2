/*
 * Last step of updating an existing custom theme: after the resize succeeds, it calls
 * updateCustomThemeWithImages with the original bitmap and the resized one.
 */
package com.zenvovan.keyboard.sdk

import android.graphics.Bitmap
import com.zenvovan.keyboard.sdk.callback.UpdateThemeCallback
import com.zenvovan.keyboard.sdk.model.CustomTheme
import com.zenvovan.keyboard.sdk.util.BitmapUtil

class UpdateThemeAdjustedCallback(private val mCallback: UpdateThemeCallback?,
                                  private val mSDK:KeyboardSDK,
                                  private val mBitmap:Bitmap,
                                  private val mTheme:CustomTheme) : BitmapUtil.GetBitmapCallback {

    override fun onGetBitmap(success: Boolean, bitmap: Bitmap?) {
        if (success.not()) {
            mCallback?.onComplete(false, null)
            return
        }

        // mBitmap is the unresized bitmap from UpdateThemeBitmapCallback, and bitmap is its
        // resized form. A failure reports onComplete(false, null) and leaves the theme untouched.
        mSDK.updateCustomThemeWithImages(mBitmap, bitmap, mTheme, mCallback)
    }
}
