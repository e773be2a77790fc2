/*
 * Manages custom keyboard theme files under the app's private files directory, laid out as
 * custom_theme/<themeId>/ with files named base, image and thumbnail, and loads them as bitmaps
 * through BitmapUtil.loadBitmapAsync. It also turns a preset theme description into a CustomTheme
 * and generates new theme ids. createThemeDir builds the directories that the path helpers point
 * into. The one shared instance holds the application context.
 */
package com.zenvovan.keyboard.sdk.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.zenvovan.keyboard.sdk.callback.LoadImageCallback
import com.zenvovan.keyboard.sdk.model.CustomTheme
import com.zenvovan.keyboard.sdk.model.PresetCustomTheme
import java.io.File
import java.util.UUID

class CustomThemeUtil private constructor(private val context: Context) {
    interface CreateThemeDirCallback {
        fun onCreateThemeDir(success: Boolean)
    }
    companion object {
        private const val CUSTOM_THEME_DIR_NAME = "custom_theme"
        private var instance: CustomThemeUtil? = null

        @JvmStatic
        fun sharedInstance(context: Context?): CustomThemeUtil? {
            if (instance == null) {
                // checkNotNull throws IllegalStateException if the first call has no context;
                // later calls return the stored instance regardless of the argument.
                instance = CustomThemeUtil(checkNotNull(context?.applicationContext))
            }
            return instance
        }

        @JvmStatic
        fun generateId(): String {
            // A random UUID string, so ids from separate calls are distinct for practical
            // purposes.
            return UUID.randomUUID().toString()
        }

        @JvmStatic
        fun convertFromPreset(presetCustomTheme: PresetCustomTheme): CustomTheme {
            // Color.parseColor throws IllegalArgumentException for a color string it cannot parse,
            // so a malformed preset fails here.
            val textColor = Color.parseColor(presetCustomTheme.textColor)
            val lineColor = Color.parseColor(presetCustomTheme.lineColor)
            val customTheme = CustomTheme(presetCustomTheme.key, textColor, lineColor, null, 0, 0, 0, 100, false, 0, 255)
            // The preset key doubles as the theme id, so loadImage and loadThumbnail with this
            // theme use it as the directory name.
            customTheme.id = presetCustomTheme.key
            customTheme.name = presetCustomTheme.name
            customTheme.backgroundImageUrl = presetCustomTheme.backgroundImage
            customTheme.thumbnailImageUrl = presetCustomTheme.thumbnailImage
            customTheme.typeface = presetCustomTheme.typefaceName
            customTheme.type = CustomTheme.Type.PRESET_IMAGE
            return customTheme
        }
    }

    fun createThemeDir(themeId: String?, callback: CreateThemeDirCallback?) {
        ThreadUtil.callInBackground(object : ThreadUtil.Task<Void?> {
            override fun call(): Void? {
                val parent = File(context.filesDir, CUSTOM_THEME_DIR_NAME)
                // mkdir creates only one level, so the parent directory must exist before the
                // theme directory is made.
                if (!parent.exists()) {
                    parent.mkdir()
                    parent.setWritable(true)
                    parent.setReadable(true)
                }
                val dir = File(parent, themeId)
                if (!dir.exists()) {
                    dir.mkdir()
                    dir.setWritable(true)
                    dir.setReadable(true)
                }
                return null
            }

            override fun onSuccess(unused: Void?) {
                callback?.onCreateThemeDir(true)
            }

            override fun onFailure(e: Exception) {
                callback?.onCreateThemeDir(false)
            }
        })
    }

    fun customThemeDirPath(): String {
        return context.filesDir.absolutePath + "/" + CUSTOM_THEME_DIR_NAME
    }

    fun getCustomThemeDirPath(themeId: String): String {
        return customThemeDirPath() + "/" + themeId
    }

    fun getImageBaseFilePath(themeId: String): String {
        return customThemeDirPath() + "/" + themeId + "/base"
    }

    fun getImageFilePath(themeId: String?): String {
        return customThemeDirPath() + "/" + themeId + "/image"
    }

    fun getThumbnailFilePath(themeId: String?): String {
        return customThemeDirPath() + "/" + themeId + "/thumbnail"
    }

    fun loadImage(customTheme: CustomTheme, callback: LoadImageCallback?) {
        loadImage(customTheme.id, callback)
    }

    fun loadImageBase(themeId: String, callback: (Boolean, Bitmap?) -> Unit) {
        val bitmapUtil = BitmapUtil.sharedInstance(context)
        val path = getImageBaseFilePath(themeId)
        // Prefers the base file and falls back to the image file when base does not exist; the
        // existence check runs on the calling thread, while decoding goes through BitmapUtil's
        // background task.
        if (File(path).exists()) {
            bitmapUtil?.loadBitmapAsync(path) { success, bitmap -> callback(success, bitmap) }
        } else {
            val imagePath = getImageFilePath(themeId)
            bitmapUtil?.loadBitmapAsync(imagePath) { success, bitmap -> callback(success, bitmap) }
        }
    }

    fun loadThumbnail(customTheme: CustomTheme, callback: LoadImageCallback?) {
        loadThumbnail(customTheme.id, callback)
    }

    fun loadImage(themeId: String?, callback: LoadImageCallback?) {
        val bitmapUtil = BitmapUtil.sharedInstance(context)
        val path = getImageFilePath(themeId)
        bitmapUtil?.loadBitmapAsync(path) { success, bitmap -> callback?.onLoadImage(success, bitmap) }
    }

    fun loadThumbnail(themeId: String?, callback: LoadImageCallback?) {
        val bitmapUtil = BitmapUtil.sharedInstance(context)
        val path = getThumbnailFilePath(themeId)
        bitmapUtil?.loadBitmapAsync(path) { success, bitmap -> callback?.onLoadImage(success, bitmap) }
    }
}
