/*
 * Second-stage callback in a preset theme chain: after its own fetch succeeds, it resizes the
 * bitmap it was built with, not the one just received, and hands both on to
 * PresetAdjustedImageCallback.
 */
package com.zenvovan.keyboard.sdk

import android.graphics.Bitmap
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.util.BitmapUtil

class PresetBitmapAdjustCallback(private val mCallback: CreateThemeCallback?,
                                 private val mSDK:KeyboardSDK,
                                 private val mBitmap: Bitmap?,
                                 private val mTextColor:Int,
                                 private val mLineColor:Int,
                                 private val mTypeface: String?) : BitmapUtil.GetBitmapCallback {

    override fun onGetBitmap(success: Boolean, bitmap: Bitmap?) {
        if (success.not()) {
            mCallback?.onComplete(false, null)
            return
        }

        // mBitmap!! throws if this callback was built with a null bitmap. The received bitmap
        // becomes PresetAdjustedImageCallback's mBitmap, so the two images swap roles for the next
        // step.
        mSDK.bitmapUtil.adjustKeyboardBackgroundThumbnailBitmapSize(mBitmap!!
        , PresetAdjustedImageCallback(mCallback, mSDK, bitmap, mTextColor, mLineColor, mTypeface))
    }
}
