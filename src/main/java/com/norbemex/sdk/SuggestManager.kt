/*
 * Entry point for keyword suggestions. getSuggestAds checks the stored user info, normalizes the
 * keywords, looks up their ids on a new thread and gets them back on the main thread through
 * FindAsyncCallback. It then fetches the advertising id and lets SuggestAdIdCallback send the
 * request. key and iv stay null until setKeys is called. The track methods fire impression and
 * click URLs through a WebView inside the given parent.
 */
package com.norbemex.sdk

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.ViewGroup

import com.norbemex.sdk.model.SuggestAd
import com.norbemex.sdk.net.HTTPClient
import com.norbemex.sdk.util.Logger
import com.norbemex.sdk.util.StringUtils

class SuggestManager private constructor(internal val context: Context) {
    /**
     * DataManager.getInstance may return null, and then getSuggestAds reports NOT_INITIALIZE_SDK.
     */
    private val dataManager: DataManager? = DataManager.getInstance(context)
    internal var key: String? = null
    internal var iv: String? = null

    /**
     * Load the latest suggest.
     * @param keywords suggest keywords
     * @param callback callback
     */
    fun getSuggestAds(keywords: String?, callback: GetAdsCallback?) {
        val userInfo = dataManager?.adUserInfo?.load()
        // This failure is reported synchronously on the caller's thread, before any lookup starts.
        if (userInfo == null || !userInfo.isValid) {
            callback?.onFailure(AdErrorCode.NOT_INITIALIZE_SDK, null)
            return
        }
        val normalizedKeywords = StringUtils.normalizeSuggest(keywords)
        findIdsAsync(normalizedKeywords, object : FindKeywordIdsCallback {
            override fun onComplete(ids: List<Long?>) {
                AdManager.getAdvertisingId(
                    SuggestAdIdCallback(
                        this@SuggestManager,
                        userInfo,
                        ids,
                        callback
                    )
                )
            }
        })
    }

    /**
     * Set the request key and iv.
     * @param key request key
     * @param iv request iv
     */
    fun setKeys(key: String?, iv: String?) {
        this.key = key
        this.iv = iv
    }

    /**
     * track the click
     * @param parent parent view
     * @param suggestAd The suggest ad.
     */
    fun trackClick(parent: ViewGroup, suggestAd: SuggestAd) {
        // Only items flagged as ads with a non-empty click URL are tracked, and others return
        // silently; the uid is attached only after the advertising id lookup completes.
        if (!suggestAd.isAd) {
            return
        }

        val clickUrl = suggestAd.clickUrl
        if (TextUtils.isEmpty(clickUrl)) {
            return
        }

        AdManager.getAdvertisingId(TrackClickCallback(parent, clickUrl))
    }

    /**
     * track the impression
     * @param parent parent view
     * @param suggestAd The suggest ad.
     */
    fun trackImpression(parent: ViewGroup, suggestAd: SuggestAd) {
        // Impressions skip the advertising id step and go straight to the WebView.
        if (!suggestAd.isAd) {
            return
        }

        val impUrl = suggestAd.impUrl

        if (TextUtils.isEmpty(impUrl)) {
            return
        }
        HTTPClient.trackInWebView(parent, impUrl)
    }

    private fun findIdsAsync(keywords: String?, callback: FindKeywordIdsCallback) {
        // The main-looper handler makes the ids, and so the advertising id request, arrive on the
        // main thread.
        val handler = Handler(Looper.getMainLooper())
        val dataManager = DataManager(context)
        // Null keywords skip the lookup and complete at once, with an empty id list, on the
        // calling thread.
        if (keywords == null) {
            callback.onComplete(emptyList())
        } else {
            val runnable = Runnable { runFindAsync(dataManager, keywords, handler, callback) }
            Thread(runnable).start()
        }
    }

    internal fun getVersionName(): String {
        val packageManager = context.packageManager
        // Falls back to "Unknown version" when the package can't be found.
        var versionName = "Unknown version"
        try {
            val packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0)
            versionName = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Logger.INSTANCE.debug(e.toString())
        }
        return versionName
    }


    interface FindKeywordIdsCallback {
        fun onComplete(ids: List<Long?>)
    }

    /**
     * onFailure receives either an AdErrorCode or an HTTP status, and its exception is null in the
     * not-initialised case.
     */
    interface GetAdsCallback {
        fun onEmpty()

        fun onSuccess(array: Array<SuggestAd>)

        fun onFailure(status: Int, e: Exception?)
    }

    companion object {
        /**
         * Set on the first getInstance call and then reused; it holds the application context, so
         * no Activity passed in is retained.
         */
        private var sharedInstance: SuggestManager? = null

        // Looks up the keyword ids and reports them back on the handler's thread.
        private fun runFindAsync(
            dataManager: DataManager,
            keywords: String,
            handler: Handler,
            callback: FindKeywordIdsCallback
        ) {
            dataManager.suggestKeywords.findAsync(
                keywords,
                FindAsyncCallback(handler, callback)
            )
        }

        /**
         * Get the SuggestManager instance.
         * Store the context internally.
         * @param context Context
         * @return The SuggestManager instance.
         */
        fun getInstance(context: Context): SuggestManager {
            if (sharedInstance != null) {
                return sharedInstance!!
            }
            sharedInstance = SuggestManager(context.applicationContext)
            return sharedInstance!!
        }
    }
}
