/*
 * Opens the theme editor for an existing custom theme. It loads the theme's base image by id
 * through KeyboardSDK, copies the bitmap to a temp file in externalCacheDir, and adds a
 * CustomizeThemeFragment for that file and theme.
 */
package com.zenvovan.keyboard.sdk.activity

import android.app.Activity
import android.os.Bundle
import com.zenvovan.keyboard.sdk.KeyboardSDK
import com.zenvovan.keyboard.sdk.R
import com.zenvovan.keyboard.sdk.fragment.theme.CustomizeThemeFragment
import com.zenvovan.keyboard.sdk.model.CustomTheme
import com.zenvovan.keyboard.sdk.util.FileUtil
import java.io.File

class UpdateThemeActivity : CreateThemeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_update_theme)

        setResult(Activity.RESULT_CANCELED)
        // A recreated activity whose editor was already shown gets it back from the saved state.
        if (supportFragmentManager.findFragmentById(R.id.container) != null) return

        // Throws if the launcher put no CustomTheme under CUSTOM_THEME.
        val customTheme = intent.getSerializableExtra(CUSTOM_THEME) as CustomTheme

        KeyboardSDK.sharedInstance(applicationContext)?.loadImageBase(
            customTheme.id
        ) { loaded, bitmap ->
            if (!loaded) {
                // A failed load finishes the activity, and the result stays RESULT_CANCELED.
                finish()
                return@loadImageBase
            }
            FileUtil.saveToTempFile(bitmap, externalCacheDir, object : FileUtil.SaveToTempFileCallback {
                override fun onTempFileSaved(fileName: String?) {
                    // The saved name is resolved against the same externalCacheDir that
                    // saveToTempFile wrote into.
                    val imageFile = File(applicationContext.externalCacheDir, fileName)
                    val fragment = CustomizeThemeFragment.newInstance(imageFile, customTheme)
                    // commitAllowingStateLoss avoids the exception that a plain commit throws when
                    // this callback arrives after the activity has saved its state.
                    supportFragmentManager.beginTransaction()
                        .add(R.id.container, fragment, fragment::class.java.name).commitAllowingStateLoss()
                }
            })
        }
    }

    companion object {
        /**
         * CreateThemeFromPresetActivity reads its theme under this same key.
         */
        const val CUSTOM_THEME = "arg_custom_theme"
    }
}
