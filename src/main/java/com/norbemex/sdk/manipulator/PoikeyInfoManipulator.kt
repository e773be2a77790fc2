/*
 * Reads and writes the PoikeyInfo record as JSON in the POIKEY_INFO file. load runs on the
 * caller's thread; writeAsync writes on a new thread, then posts the callback to the main looper.
 */
package com.norbemex.sdk.manipulator

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.norbemex.sdk.model.PoikeyInfo

/**
 * The stored PoikeyInfo (key and device id for the points API). The write callback runs on the
 * main thread.
 */
class PoikeyInfoManipulator(context: Context) : DataManipulator(context) {
    fun load(): PoikeyInfo? {
        val json = load(DataInfo.POIKEY_INFO) ?: return null
        return PoikeyInfo.fromJson(json)
    }

    fun writeAsync(poikeyInfo: PoikeyInfo, callback: WriteCallback?) {
        Thread(Runnable {
            write(poikeyInfo.toJson(), DataInfo.POIKEY_INFO)
            Handler(Looper.getMainLooper()).post { callback?.onComplete() }
        }).start()
    }
}
