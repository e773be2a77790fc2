/*
 * Downloads a preset theme's background image, copies it into the theme's image file and its base
 * image file, and then sets the theme as the current preset theme. call does the blocking work.
 * onSuccess hands the theme and callback to databaseManager, and onFailure reports
 * onComplete(false, null).
 */
package com.zenvovan.keyboard.sdk

import android.content.Context
import com.bumptech.glide.Glide
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.model.CustomTheme
import com.zenvovan.keyboard.sdk.util.FileUtil
import com.zenvovan.keyboard.sdk.util.ThreadUtil
import java.io.File

class PresetThemeImageTask(private val mContext: Context?,
                           private val mTheme: CustomTheme,
                           private val mSDK: KeyboardSDK,
                           private val mCallback: CreateThemeCallback?) : ThreadUtil.Task<Void> {

    override fun onFailure(e: Exception) {
        mCallback?.onComplete(false, null)
    }

    override fun call(): Void? {
        // A null context throws here, before any download starts.
        val context = mContext!!
        // Downloads the preset background image synchronously through Glide
        val image = Glide.with(context).downloadOnly().load(mTheme.backgroundImageUrl).submit()
        // get blocks until Glide has the file, which is why PresetThemeDirCallback starts this
        // task through ThreadUtil.callInBackground.
        val backgroundImageFile = image.get()
        val destinationFile = mSDK.customThemeUtil.getImageFilePath(mTheme.id)
        FileUtil.copy(backgroundImageFile, File(destinationFile))

        // The same downloaded file is copied a second time, so both paths start with identical
        // content; mTheme.id!! throws if the id is null.
        val destinationBaseFile = mSDK.customThemeUtil.getImageBaseFilePath(mTheme.id!!)
        FileUtil.copy(backgroundImageFile, File(destinationBaseFile))
        return null
    }

    override fun onSuccess(v: Void?) {
        // databaseManager!! throws if the manager is null; otherwise it receives mCallback to
        // report completion.
        mSDK.databaseManager!!.setCurrentCustomThemeUsingPreset(mTheme, mCallback)
    }
}
