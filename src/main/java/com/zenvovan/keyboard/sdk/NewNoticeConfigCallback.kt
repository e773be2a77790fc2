/*
 * Turns a finished config fetch into a new-notice answer by reading the stored application info,
 * and passes failure straight through.
 */
package com.zenvovan.keyboard.sdk

import com.zenvovan.keyboard.sdk.callback.CheckNewNoticeCallback
import com.zenvovan.keyboard.sdk.callback.GetConfigCallback

class NewNoticeConfigCallback(private val mCallback: CheckNewNoticeCallback?, private val mSDK: KeyboardSDK) : GetConfigCallback {
    override fun onFailure() {
        mCallback?.onFailure()
    }

    override fun onSuccess() {
        if (mCallback == null) {
            return
        }

        val appInfo = mSDK.databaseManager?.applicationInfo
        // With no databaseManager or no application info, the answer is false and the URL is null.
        val hasNewNotice = appInfo?.hasNewNotice() ?: false
        mCallback.onSuccess(hasNewNotice, appInfo?.newNoticeURL)
    }
}
