/*
 * Finishes the resource-based preset path that PresetThumbnailBitmapCallback begins, creating a
 * preset-image custom theme once the second bitmap arrives.
 */
package com.zenvovan.keyboard.sdk

import android.graphics.Bitmap
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.model.CustomTheme
import com.zenvovan.keyboard.sdk.util.BitmapUtil

class PresetImageCallback(private val mCallback: CreateThemeCallback?,
                          private val mSDK: KeyboardSDK,
                          private val mBitmap: Bitmap?,
                          private val mTextColor:Int,
                          private val mLineColor:Int,
                          private val mTypeface:String?, ) : BitmapUtil.GetBitmapCallback {

    override fun onGetBitmap(success: Boolean, bitmap: Bitmap?) {
        if (success.not()) {
            mCallback?.onComplete(false, null)
            return
        }

        // mBitmap is the bitmap PresetThumbnailBitmapCallback received, and bitmap is the one
        // loaded from its resource id. On failure no theme is created.
        mSDK.addCustomThemeWithGeneratedId(mBitmap, bitmap, mTextColor,
            mLineColor, mTypeface, CustomTheme.Type.PRESET_IMAGE, mCallback)
    }
}
