/*
 * Background task that writes a CustomTheme's three bitmaps to the paths customThemeUtil gives for
 * its id, then records the theme. call does the writes in order. A normal return leads to
 * onSuccess and an exception leads to onFailure. Each path ends by calling the caller's callback
 * once, with either (true, theme) or (false, null).
 */
package com.zenvovan.keyboard.sdk

import android.graphics.Bitmap
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.model.CustomTheme
import com.zenvovan.keyboard.sdk.util.ThreadUtil
import java.io.FileOutputStream

/**
 * Writes the image, base and thumbnail PNGs for the theme, then adds the theme to the database on
 * success.
 */
internal class AddCustomThemeInternalDirTask(private val sdk: KeyboardSDK, private val theme: CustomTheme,
                                              private val imageBitmap: Bitmap?, private val baseBitmap: Bitmap?, private val thumbnailBitmap: Bitmap?,
                                              private val callback: CreateThemeCallback?) : ThreadUtil.Task<Void?> {

    /**
     * Any exception thrown from call ends up here, so the caller sees (false, null).
     */
    override fun onFailure(e: Exception) {
        if (callback != null) {
            callback.onComplete(false, null)
        }
    }

    override fun call(): Void? {
        // Files are written in the order image, base, thumbnail. If one write throws, the files
        // already written stay on disk and the row is not added.
        val imageOut = FileOutputStream(sdk.customThemeUtil.getImageFilePath(theme.id))
        // The quality value is ignored for PNG, which is lossless.
        imageBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, imageOut)
        imageOut.close()
        val out = FileOutputStream(sdk.customThemeUtil.getImageBaseFilePath(theme.id!!))
        baseBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, out)
        out.close()
        val out2 = FileOutputStream(sdk.customThemeUtil.getThumbnailFilePath(theme.id))
        thumbnailBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, out2)
        out2.close()
        return null
    }

    override fun onSuccess(result: Void?) {
        try {
            // The database row is added only after all three files are written. If databaseManager
            // is null the insert is skipped and success is still reported.
            sdk.databaseManager?.addCustomTheme(theme)
        } catch (e: Exception) {
            // A failed insert reports (false, null) even though all three files were already
            // written, and the action log is skipped.
            e.printStackTrace()
            callback?.onComplete(false, null)
            return
        }
        // The font action log is sent only when isPoiKey is false.
        if (!KeyboardApplication.isPoiKey) {
            sdk.actionLog(theme.typeface + "theme_font:")
              }
            if (callback != null) {
                // Success returns the same theme object that was passed in.
                callback.onComplete(true, theme)
            }
    }
}
