/*
 * Runs in the background once the directory for id exists. Exceptions from the file writes go to
 * onFailure. A completed write goes to onSuccess, which answers the caller after the database
 * step. Each path calls the callback once.
 */
package com.zenvovan.keyboard.sdk

import android.graphics.Bitmap
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.model.CustomTheme
import com.zenvovan.keyboard.sdk.util.ThreadUtil
import java.io.FileOutputStream

/**
 * Writes the image and thumbnail PNGs for id, then inserts a theme row from textColor, lineColor, typeface
 * and type and reads it back.
 */
internal class AddCustomThemeWithGeneratedIdDirTask(
    private val sdk: KeyboardSDK,
    private val id: String,
    private val imageBitmap: Bitmap?,
    private val thumbnailBitmap: Bitmap?,
    private val textColor: Int,
    private val lineColor: Int,
    private val typeface: String?,
    private val type: CustomTheme.Type,
    private val callback: CreateThemeCallback?
) : ThreadUtil.Task<Void?> {

    override fun onFailure(e: Exception) {
        if (callback != null) callback.onComplete(false, null)
    }

    override fun call(): Void? {
        // The image is written before the thumbnail. If the thumbnail write throws, the image file
        // remains and no row is inserted.
        val out =
            FileOutputStream(sdk.customThemeUtil.getImageFilePath(id))
        // PNG is lossless, so the quality argument of 100 has no effect.
        imageBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, out)
        out.close()
        val out2 =
            FileOutputStream(sdk.customThemeUtil.getThumbnailFilePath(id))
        thumbnailBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, out2)
        out2.close()
        return null
    }

    override fun onSuccess(result: Void?) {
        try {
            sdk.databaseManager?.addCustomTheme(
                id, textColor, lineColor,
                typeface, type
            )
        } catch (e: Exception) {
            // A failed insert answers (false, null) even though both files are already on disk.
            if (callback != null) {
                callback.onComplete(false, null)
            }
            return
        }
        // The reported theme is whatever the database returns for id. It is null when
        // databaseManager is null, yet success is still true.
        val theme: CustomTheme? = sdk.databaseManager?.getCustomTheme(id)
        if (callback != null) callback.onComplete(true, theme)
    }
}
