/*
 * First step of the resource-based preset path: once one bitmap arrives, it loads a thumbnail
 * bitmap from the resource id and passes both on to PresetImageCallback.
 */
package com.zenvovan.keyboard.sdk

import android.graphics.Bitmap
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.util.BitmapUtil

class PresetThumbnailBitmapCallback(private val mCallback: CreateThemeCallback?, private val mSDK: KeyboardSDK,
                                    private val mResId: Int, private val mTextColor: Int, private val mLineColor: Int, private val mTypeface:String?) : BitmapUtil.GetBitmapCallback {

    override fun onGetBitmap(success: Boolean, bitmap: Bitmap?) {
        if (success.not()) {
            mCallback?.onComplete(false, null)
            return
        }

        // The received bitmap is carried along as PresetImageCallback's mBitmap; a failure stops
        // here with onComplete(false, null).
        mSDK.bitmapUtil.getKeyboardBackgroundThumbnailBitmap(mResId,
            PresetImageCallback(mCallback, mSDK, bitmap, mTextColor, mLineColor, mTypeface))
    }
}
