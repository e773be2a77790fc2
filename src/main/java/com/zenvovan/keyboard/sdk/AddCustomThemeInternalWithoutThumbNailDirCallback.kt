/*
 * Handles the directory result for a single-image theme. When the directory exists, it starts
 * AddCustomThemeInternalWithoutThumbNailDirTask in the background with the theme, bitmap and
 * callback, and that task writes the file and reports to the caller.
 */
package com.zenvovan.keyboard.sdk

import android.graphics.Bitmap
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.model.CustomTheme
import com.zenvovan.keyboard.sdk.util.CustomThemeUtil
import com.zenvovan.keyboard.sdk.util.ThreadUtil

/**
 * Directory step for themes stored as a single image, without base or thumbnail files.
 */
internal class AddCustomThemeInternalWithoutThumbNailDirCallback(
    private val callback: CreateThemeCallback?,
    private val sdk: KeyboardSDK,
    private val theme: CustomTheme,
    private val bitmap: Bitmap?
) : CustomThemeUtil.CreateThemeDirCallback {

    override fun onCreateThemeDir(created: Boolean) {
        // If the directory could not be created, the write never starts and the caller gets
        // (false, null).
        if (!created) {
            if (callback != null) {
                callback.onComplete(false, null)
            }
            return
        }
        // From here on, the caller hears only from the task, through its onSuccess or onFailure.
        ThreadUtil.callInBackground(AddCustomThemeInternalWithoutThumbNailDirTask(sdk, theme, bitmap, callback))
    }
}
