/*
 * Continues preset theme creation once its theme directory exists, moving the image download and
 * copy into PresetThemeImageTask on a background thread.
 */
package com.zenvovan.keyboard.sdk

import android.content.Context
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback
import com.zenvovan.keyboard.sdk.model.CustomTheme
import com.zenvovan.keyboard.sdk.util.CustomThemeUtil
import com.zenvovan.keyboard.sdk.util.ThreadUtil

class PresetThemeDirCallback(private val mCallback: CreateThemeCallback?,
                             private val mContext:Context?,
                             private val mTheme: CustomTheme,
                             private val mSDK:KeyboardSDK) : CustomThemeUtil.CreateThemeDirCallback {

    override fun onCreateThemeDir(success: Boolean) {
        if (success.not()) {
            mCallback?.onComplete(false, null)
            return
        }

        // The task receives the same callback and so reports the final outcome; a failed directory
        // creation never starts it.
        ThreadUtil.callInBackground(PresetThemeImageTask(mContext, mTheme, mSDK, mCallback))
    }
}
