/*
 * Once the advertising id lookup finishes, builds the suggest request body from the stored user
 * info, the found keyword ids and device details. It then posts the body with the manager's key
 * and iv, and hands the response to SuggestBytesCallback.
 */
package com.norbemex.sdk

import android.os.Build

import com.norbemex.sdk.AdManager.GetAdvertisingIdCallback
import com.norbemex.sdk.SuggestManager.GetAdsCallback
import com.norbemex.sdk.config.Define
import com.norbemex.sdk.model.AdUserInfo
import com.norbemex.sdk.net.API
import com.norbemex.sdk.net.HTTPClient

import java.util.LinkedHashMap
import java.util.Locale

internal class SuggestAdIdCallback(
    private val suggestManager: SuggestManager,
    private val userInfo: AdUserInfo,
    private val ids: List<Long?>,
    private val callback: GetAdsCallback?
) : GetAdvertisingIdCallback {
    override fun onComplete(success: Boolean, adId: String?) {
        val url: String = API.SUGGEST.getURL(suggestManager.context)

        // LinkedHashMap keeps the keys in insertion order, and adId is stored even when success is
        // false, so it may be null.
        val data: MutableMap<String, Any?> = LinkedHashMap()
        data["s"] = userInfo.symbol
        data["t"] = userInfo.token
        data["v"] = suggestManager.getVersionName()
        data["ks"] = ids
        data["i"] = adId
        data["p"] = Define.PLATFORM_ID
        data["l"] = Locale.getDefault().language
        data["ov"] = Build.VERSION.RELEASE
        data["lc"] = Locale.getDefault().toString()

        HTTPClient.postAsBytes(url, suggestManager.key, suggestManager.iv, data, SuggestBytesCallback(callback))
    }
}
