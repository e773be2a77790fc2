/*
 * After the advertising id lookup, opens the click URL in a WebView inside the parent, adding the
 * advertising id as the uid parameter, which may be null.
 */
package com.norbemex.sdk

import android.view.ViewGroup

import com.norbemex.sdk.AdManager.GetAdvertisingIdCallback
import com.norbemex.sdk.net.HTTPClient

import java.util.LinkedHashMap

internal class TrackClickCallback(private val parent: ViewGroup, private val clickUrl: String) :
    GetAdvertisingIdCallback {
    override fun onComplete(success: Boolean, adId: String?) {
        val params: MutableMap<String, Any?> = LinkedHashMap()
        params["uid"] = adId

        HTTPClient.trackInWebView(parent, clickUrl, params)
    }
}
