/*
 * Final step of the chain that PresetBitmapAdjustCallback starts: once the resize succeeds, it
 * creates a preset-image custom theme with a generated id, and on failure it reports
 * onComplete(false, null).
 */
package com.zenvovan.keyboard.sdk

import android.graphics.Bitmap
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.model.CustomTheme
import com.zenvovan.keyboard.sdk.util.BitmapUtil

class PresetAdjustedImageCallback(private val mCallback: CreateThemeCallback?,
                                  private val mSDK:KeyboardSDK,
                                  private val mBitmap:Bitmap?,
                                  private val mTextColor:Int,
                                  private val mLineColor:Int,
                                  private val mTypeface: String?) : BitmapUtil.GetBitmapCallback {

    override fun onGetBitmap(success: Boolean, bitmap: Bitmap?) {
        if (success.not()) {
            mCallback?.onComplete(false, null)
            return
        }

        // mBitmap is the bitmap that PresetBitmapAdjustCallback received, and bitmap is the
        // resized form of that callback's own mBitmap. Both go to addCustomThemeWithGeneratedId in
        // this order, together with the caller's callback.
        mSDK.addCustomThemeWithGeneratedId(mBitmap, bitmap, mTextColor, mLineColor,
        mTypeface, CustomTheme.Type.PRESET_IMAGE, mCallback)
    }
}
