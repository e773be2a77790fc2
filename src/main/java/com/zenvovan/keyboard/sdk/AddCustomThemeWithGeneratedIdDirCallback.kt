/*
 * Handles the directory result for a theme known so far only by its id. When the directory exists,
 * it starts AddCustomThemeWithGeneratedIdDirTask in the background with the image and thumbnail
 * bitmaps, colors, typeface and type. That task writes the files, inserts the row and answers the
 * caller.
 */
package com.zenvovan.keyboard.sdk

import android.graphics.Bitmap
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.model.CustomTheme
import com.zenvovan.keyboard.sdk.util.CustomThemeUtil
import com.zenvovan.keyboard.sdk.util.ThreadUtil

/**
 * This is the id-based variant: there is no CustomTheme yet. It is built from the database after
 * the files are written.
 */
internal class AddCustomThemeWithGeneratedIdDirCallback(private val callback: CreateThemeCallback?, private val sdk: KeyboardSDK, private val id: String,
                                                  private val imageBitmap: Bitmap?, private val thumbnailBitmap: Bitmap?, private val textColor: Int,
                                                  private val lineColor: Int, private val typeface: String?, private val type: CustomTheme.Type) : CustomThemeUtil.CreateThemeDirCallback {

    override fun onCreateThemeDir(created: Boolean) {
        // If the directory could not be created, no files are written and the caller gets (false,
        // null).
        if (!created) {
            if (callback != null) {
                callback.onComplete(false, null)
            }
            return
        }
        // Unlike the CustomTheme-based path, no base bitmap is passed, so only two files are
        // written for this id.
        ThreadUtil.callInBackground(AddCustomThemeWithGeneratedIdDirTask(sdk, id, imageBitmap, thumbnailBitmap, textColor,
                lineColor, typeface, type, callback))
    }
}
