/*
 * Receives a fetched background bitmap for a preset theme and starts its thumbnail resize; a
 * failed fetch ends the chain with onComplete(false, null).
 */
package com.zenvovan.keyboard.sdk

import android.graphics.Bitmap
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.util.BitmapUtil

/**
 * Hands the fetched bitmap on for resizing, and carries the unresized bitmap along in
 * AddPresetThemeBitmapThumbnailCallback.
 */
class PresetBackgroundBitmapCallback(private val mCallback: CreateThemeCallback?, private val mSDK: KeyboardSDK,
                                     private val mTextColor:Int, private val mLineColor:Int, private val mTypeface:String?) : BitmapUtil.GetBitmapCallback {

    override fun onGetBitmap(success: Boolean, bitmap: Bitmap?) {
        if (!success) {
            mCallback?.onComplete(false, null)
            return
        }

        // bitmap!! throws if a success arrives with a null bitmap; the same bitmap goes both to
        // the resize and into the next callback.
        mSDK.bitmapUtil.adjustKeyboardBackgroundThumbnailBitmapSize(bitmap!!,
            AddPresetThemeBitmapThumbnailCallback(mCallback, mSDK, bitmap, mTextColor, mLineColor, mTypeface))
    }
}
