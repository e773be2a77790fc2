/*
 * Runs once the theme directory has been prepared. On success it starts
 * AddCustomThemeInternalDirTask in the background with the theme and its image, base and thumbnail
 * bitmaps, and that task writes the files and reports to the caller. On failure it reports right
 * away.
 */
package com.zenvovan.keyboard.sdk

import android.graphics.Bitmap
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.model.CustomTheme
import com.zenvovan.keyboard.sdk.util.CustomThemeUtil
import com.zenvovan.keyboard.sdk.util.ThreadUtil

/**
 * Continues theme creation once the theme directory exists. The three bitmap writes run in a
 * background task.
 */
internal class AddCustomThemeInternalDirCallback(private val callback: CreateThemeCallback?,
                                                  private val sdk: KeyboardSDK, private val theme: CustomTheme, private val imageBitmap: Bitmap?,
                                                  private val baseBitmap: Bitmap?, private val thumbnailBitmap: Bitmap?) : CustomThemeUtil.CreateThemeDirCallback {

    override fun onCreateThemeDir(created: Boolean) {
        // If the directory could not be created, nothing is written and the caller gets (false,
        // null).
        if (!created) {
            if (callback != null) {
                callback.onComplete(false, null)
            }
            return
        }

        // The bitmaps and the callback are handed over as given, so on the success path the task,
        // not this method, answers the caller.
        ThreadUtil.callInBackground(AddCustomThemeInternalDirTask(sdk, theme, imageBitmap,
                baseBitmap, thumbnailBitmap, callback))
    }
}
