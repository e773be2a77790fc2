/*
 * Reads and writes the ad user info as JSON in the AD_USER_INFO file. load runs on the caller's
 * thread, while writeAsync writes on a new thread and then posts its callback to the main looper.
 */
package com.norbemex.sdk.manipulator

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.norbemex.sdk.model.AdUserInfo

/**
 * The stored AdUserInfo. The write callback runs on the main thread.
 */
class AdUserInfoManipulator(context: Context) : DataManipulator(context) {
    fun load(): AdUserInfo? {
        val json = load(DataInfo.AD_USER_INFO) ?: return null
        return AdUserInfo.fromJson(json)
    }

    fun writeAsync(adUserInfo: AdUserInfo, callback: WriteCallback?) {
        Thread(Runnable {
            write(adUserInfo.toJson(), DataInfo.AD_USER_INFO)
            Handler(Looper.getMainLooper()).post { callback?.onComplete() }
        }).start()
    }
}
