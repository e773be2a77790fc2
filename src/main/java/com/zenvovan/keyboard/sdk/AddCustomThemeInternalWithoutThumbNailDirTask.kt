/*
 * Background task for the single-image path. call writes one JPEG to the image path for the
 * theme's id. onSuccess records the row and answers (true, theme), while onFailure and a failed
 * insert answer (false, null).
 */
package com.zenvovan.keyboard.sdk

import android.graphics.Bitmap
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.model.CustomTheme
import com.zenvovan.keyboard.sdk.util.ThreadUtil
import java.io.FileOutputStream

/**
 * Saves one image for the theme, then adds the theme to the database. No base or thumbnail file is
 * written.
 */
internal class AddCustomThemeInternalWithoutThumbNailDirTask(
    private val sdk: KeyboardSDK,
    private val theme: CustomTheme,
    private val bitmap: Bitmap?,
    private val callback: CreateThemeCallback?
) : ThreadUtil.Task<Void?> {

    /**
     * This is the failure path for call, and the caller gets (false, null).
     */
    override fun onFailure(e: Exception) {
        if (callback != null) {
            callback.onComplete(false, null)
        }
    }

    override fun call(): Void? {
        val out =
            FileOutputStream(sdk.customThemeUtil.getImageFilePath(theme.id))
        // JPEG at quality 85 is used here, unlike the lossless PNG files written by the other
        // tasks.
        bitmap!!.compress(Bitmap.CompressFormat.JPEG, 85, out)
        out.close()
        return null
    }

    override fun onSuccess(result: Void?) {
        try {
            // If databaseManager is null, the insert is skipped and (true, theme) is still
            // reported.
            sdk.databaseManager?.addCustomTheme(theme)
        } catch (e: Exception) {
            e.printStackTrace()
            callback!!.onComplete(false, null)
            return
        }
       // The font action log is sent only when isPoiKey is false.
       if (!KeyboardApplication.isPoiKey) {
           sdk.actionLog(theme.typeface + "theme_font:")
        }

        if (callback != null) {
            callback.onComplete(true, theme)
        }
    }
}
