package com.zenvovan.keyboard.sdk.activity

import android.app.Activity
import android.os.Bundle
import com.bumptech.glide.Glide
import com.zenvovan.keyboard.sdk.R
import com.zenvovan.keyboard.sdk.fragment.theme.CustomizeThemeFragment
import com.zenvovan.keyboard.sdk.model.CustomTheme
import com.zenvovan.keyboard.sdk.util.ThreadUtil

class CreateThemeFromPresetActivity : CreateThemeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_create_theme_from_preset)

        setResult(Activity.RESULT_CANCELED)
        // A recreated activity whose editor was already shown gets it back from the saved state.
        if (supportFragmentManager.findFragmentById(R.id.container) != null) return

        // The image fetch blocks, so it runs off the UI thread. The fragment transaction is posted
        // back to the UI thread.
        ThreadUtil.callInBackground(object : ThreadUtil.Task<Unit> {
            override fun call() {
                // The intent must carry a CustomTheme under UpdateThemeActivity.CUSTOM_THEME, or
                // this cast throws.
                val theme = intent.getSerializableExtra(UpdateThemeActivity.CUSTOM_THEME) as CustomTheme

                // load theme background
                val futureTarget = Glide.with(applicationContext).downloadOnly()
                    .load(theme.backgroundImageUrl).submit()
                // blocks until the image file is available
                val imageFile = futureTarget.get()

                runOnUiThread {
                    val fragment = CustomizeThemeFragment.newInstance(imageFile, theme)
                    supportFragmentManager.beginTransaction()
                        .add(R.id.container, fragment, fragment.javaClass.name)
                        .commitAllowingStateLoss()
                }
            }

            override fun onSuccess(result: Unit) {
            }

            // If loading fails, the activity finishes with no fragment and the RESULT_CANCELED set in
            // onCreate stays.
            override fun onFailure(e: Exception?) {
                finish()
            }

        })
    }
}
