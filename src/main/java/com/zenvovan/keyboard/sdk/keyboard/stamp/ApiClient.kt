/*
 * Fetches sticker lists, recommendations, sticker images and thumbnails, and ads over the
 * inherited HttpClient, and hands the results to caller-supplied callback interfaces. One shared
 * instance reads application and ad settings from the database once, when it is built. Each public
 * method then builds a URL, headers and parameters, calls connect, and parses the response inside
 * the completion lambda. The advertising ID is looked up in the background and stored in a field
 * that getAd reads later, so ad requests sent before the lookup finishes carry an empty ID. A
 * sticker image can take one or two requests, and recommendations can chain several POSTs before a
 * single callback.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.text.TextUtils
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.zenvovan.keyboard.sdk.KeyboardApplication
import com.zenvovan.keyboard.sdk.database.DatabaseManager
import com.zenvovan.keyboard.sdk.http.HttpClient
import com.zenvovan.keyboard.sdk.http.HttpResponse
import com.zenvovan.keyboard.sdk.http.Method
import com.zenvovan.keyboard.sdk.model.AdInfo
import com.zenvovan.keyboard.sdk.model.ApplicationInfo
import com.zenvovan.keyboard.sdk.model.ImageData
import com.zenvovan.keyboard.sdk.util.PackageUtil
import com.zenvovan.keyboard.sdk.util.ThreadUtil
import java.io.IOException
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import org.msgpack.core.MessageInsufficientBufferException
import org.msgpack.core.MessagePack

/**
 * The private constructor means instances come only from sharedInstance, so every caller shares
 * the preloaded settings, keys and advertising ID.
 */
class ApiClient private constructor(
    context: Context,
) : HttpClient(context) {

    interface GetListCallback {
        fun onSuccess(result: Result, stamps: List<Stamp>)
        fun onFailure()
    }

    interface GetRecommendsCallback {
        fun onSuccess(recommends: List<Recommend>)
        fun onFailure()
    }

    interface GetStampImageCallback {
        fun onSuccess(stamp: Stamp, image: ImageData)
        fun onFailure(stamp: Stamp)
    }

    interface GetStampAdImageCallback {
        fun onSuccess(ad: StampAd?, bitmap: Bitmap)
        fun onFailure(ad: StampAd?)
    }

    interface GetStampThumbnailImageCallback {
        fun onSuccess(stamp: Stamp?, image: ImageData)
        fun onFailure(stamp: Stamp?)
    }

    interface GetAdCallback {
        fun onSuccess(ads: List<StampAd>)
        fun onFailure()
    }

    companion object {
        private var instance: ApiClient? = null

        /**
         * The first call decides which Context the instance keeps; later calls ignore their
         * argument and return the stored instance.
         */
        fun sharedInstance(context: Context): ApiClient? {
            if (instance == null) {
                instance = ApiClient(context)
            }
            return instance
        }
    }

    private val applicationInfo: ApplicationInfo?
    private val adInfo: AdInfo?
    private val packageUtil: PackageUtil?
    private val userAgent: String

    init {
        val databaseManager = DatabaseManager.sharedInstance(context)
        // Preload values
        applicationInfo = databaseManager?.getApplicationInfo()
        adInfo = databaseManager?.getAdInfo()
        packageUtil = PackageUtil.sharedInstance(context)
        // A WebView is created only to read its default user agent, which getAd sends as "ua", so
        // construction has to happen on a thread where Android allows a WebView to be created.
        userAgent = WebView(context).settings.userAgentString
        // The ads requests are encrypted, and their replies decrypted, with the SDK's keys.
        (context.applicationContext as? KeyboardApplication)?.getInitializeParameter()?.keys?.let {
            // Only the first two keys are used, and with fewer than two setKeys is not called at
            // all.
            if (it.size >= 2) setKeys(it[0], it[1])
        }

        // The advertising ID lookup blocks, so it runs off the calling thread and its result lands
        // in advertisingId whenever it completes.
        ThreadUtil.callInBackground(object : ThreadUtil.Task<String> {
            @Throws(GooglePlayServicesNotAvailableException::class, IOException::class)
            override fun call(): String {
                val info = AdvertisingIdClient.getAdvertisingIdInfo(context)
                if (info.isLimitAdTrackingEnabled) {
                    // Throwing here sends users with limited ad tracking down the onFailure path,
                    // so their ID is recorded as the fallback string instead of the real one.
                    throw SecurityException("Limit ad tracking.")
                }
                return info.id ?: "default_value"
            }

            override fun onSuccess(result: String) {
                advertisingId = result
            }

            override fun onFailure(e: Exception) {
                advertisingId = "not_provided"
            }
        })
    }

    /**
     * Stays null until the background lookup reports back; getAd sends an empty string in the
     * meantime.
     */
    private var advertisingId: String? = null

    /**
     * Page 1 or lower sends no page parameter, and a null or empty query sends no "q", so page=1
     * with no query passes null params, while page=3 with query "cat" sends {page=3, q=cat}.
     */
    fun getList(page: Int, query: String?, callback: GetListCallback?) {
        val path = applicationInfo?.getStampListURL()
        if (TextUtils.isEmpty(path)) {
            callback?.onFailure()
            return
        }

        var params: HashMap<String, Any>? = null
        if (page > 1) {
            params = HashMap()
            params["page"] = page
        }
        if (query != null && !TextUtils.isEmpty(query)) {
            if (params == null) params = HashMap()
            params["q"] = query
        }
        // The first branch only catches a non-null failing response; a null response falls
        // through, yields a null json and ends in onFailure.
        connect(Method.GET, path, buildHeaders(), params) { response: HttpResponse? ->
            if (response != null && response.isFailure) {
                Logger.warn("GetListFailure", response.error)
                callback?.onFailure()
            } else {
                val json: JSONObject? = response?.parseJsonObject()
                if (json == null) {
                    callback?.onFailure()
                    return@connect
                }

                // A missing "result" object yields a Result with zero counts, so the caller sees
                // no next page.
                val result = Result(json.optJSONObject("result") ?: JSONObject())

                val stamps: MutableList<Stamp> = mutableListOf()

                val stampArray = json.optJSONArray("stamps")
                if (stampArray != null) {
                    // Stamps keep the array order of the response, and a missing "stamps" array
                    // gives an empty list rather than a failure.
                    for (i in 0 until stampArray.length()) {
                        val stampJson = stampArray.optJSONObject(i)
                        val stamp = Stamp(stampJson)
                        stamps.add(stamp)
                    }
                }

                callback?.onSuccess(result, stamps)
            }
        }
    }

    fun getRecommends(callback: GetRecommendsCallback?) {
        // Page 0 makes the first request go out without a page parameter; the caller gets every
        // page merged into one list.
        loadRecommends(0, null, callback)
    }

    fun getStampImage(stamp: Stamp, callback: GetStampImageCallback?) {
        // When there is a link to the image data of the sticker
        if (stamp.hasImageURL()) {
            loadStampImage(stamp, callback)
            return
        }

        // When the sticker image data link does not exist, fetch the information of the sticker from the sticker API and update the information.
        val path = applicationInfo?.getStampGetURL()
        if (TextUtils.isEmpty(path)) {
            callback?.onFailure(stamp)
            return
        }

        // The URL is built by plain concatenation, so a path "a/" and id 7 give "a/7.json".
        val url = path + stamp.id + ".json"
        connect(Method.GET, url, buildHeaders(), null) { response: HttpResponse? ->
            if (response == null || response.isFailure) {
                Logger.warn("GetImageFailure", response?.error)
                callback?.onFailure(stamp)
            } else {
                val json = response.parseJsonObject()
                // The response's "stamp" object is applied to the same Stamp the caller passed in;
                // if it is missing, the stamp is left as it was and the check below decides the
                // outcome.
                val stampJson = json?.optJSONObject("stamp")
                if (stampJson != null) {
                    stamp.update(stampJson)
                }

                // A stamp which now has an image URL goes on to loadStampImage; one without fails.
                if (stamp.hasImageURL()) loadStampImage(stamp, callback) else callback?.onFailure(stamp)
            }
        }
    }

    fun getStampThumbnail(stamp: Stamp?, callback: GetStampThumbnailImageCallback?) {
        connect(Method.GET, stamp?.getThumbnailURL(), buildHeaders(), null) { response: HttpResponse? ->
            if (response == null || response.isFailure) {
                Logger.warn("GetStampThumbnailFailure", response?.error)
                callback?.onFailure(stamp)
            } else {
                // An empty body counts as failure here, even though the request itself succeeded.
                if (!response.hasData()) {
                    callback?.onFailure(stamp)
                    return@connect
                }
                val data = ImageData(response.getData())
                callback?.onSuccess(stamp, data)
            }
        }
    }

    fun getAd(packageName: String?, callback: GetAdCallback?) {
        // Without stored ad settings the method returns at once and neither callback runs.
        val adInfo = adInfo ?: return

        // A "stamp.ads.url" system property overrides the base address; otherwise isDebug picks
        // one of two built-in hosts.
        val url = (
            System.getProperty("stamp.ads.url", if (adInfo.isDebug) "http://stg.stamp-api.example" else "https://a.stamp-api.example") + "/api/v3/ads"
        )

        val params = HashMap<String, Any>()
        params["s"] = adInfo.getSymbol()
        params["t"] = adInfo.getToken()
        // "ks" always goes out as an empty list.
        params["ks"] = ArrayList<String>()
        params["a"] = packageName ?: ""
        params["v"] = packageUtil?.getVersionName() ?: ""
        params["u"] = advertisingId ?: ""
        params["p"] = 2 // android

        params["ov"] = Build.VERSION.RELEASE
        params["l"] = Locale.getDefault().language
        params["lc"] = Locale.getDefault().toString()
        params["ua"] = userAgent
        params["n"] = 5

        // No buildHeaders here, so ad requests carry none of the X-APP headers; the parameters are
        // sent through the encrypting method instead.
        connect(Method.ENCRYPT, url, null, params) { response: HttpResponse? ->

            if (response != null && response.isFailure) {
                Logger.warn("GetAdFailure", response.error)
                callback?.onFailure()
                return@connect
            }
            // The ads are read from the decrypted response bytes below.
            if (response == null || !response.hasData()) {
                callback?.onFailure()
                return@connect
            }

            try {
                val ads = mutableListOf<StampAd>()
                // The body is read as one MessagePack array; each element is turned into JSON text
                // and then into an ImageAd, so one bad element fails the whole batch and no
                // partial list is delivered.
                val unpacker = MessagePack.newDefaultUnpacker(response.getData())
                val array = unpacker.unpackValue().asArrayValue()
                for (value in array) {
                    val adJson = JSONObject(value.toJson())
                    ads.add(ImageAd(adJson))
                }
                unpacker.close()
                callback?.onSuccess(ads)
            } catch (e: IOException) {
                e.printStackTrace()
                callback?.onFailure()
            } catch (e: MessageInsufficientBufferException) {
                e.printStackTrace()
                callback?.onFailure()
            } catch (e: JSONException) {
                e.printStackTrace()
                callback?.onFailure()
            }
            return@connect
        }
    }

    fun getAdImage(ad: StampAd?, callback: GetStampAdImageCallback?) {
        // Ad images are fetched with no headers, and the URL comes straight from the ad, null if
        // the ad is null.
        connect(Method.GET, ad?.getImageURL(), null, null) { response: HttpResponse? ->
            if (response == null || response.isFailure) {
                Logger.warn("GetAdImageFailure", response?.error)
                callback?.onFailure(ad)
            } else {
                if (!response.hasData()) {
                    callback?.onFailure(ad)
                    return@connect
                }
                val data = ImageData(response.getData())
                val bytes = data.getData()
                if (bytes == null) {
                    callback?.onFailure(ad)
                    return@connect
                }
                // Decoding runs only when there is a callback to receive the bitmap;
                // decodeByteArray returns null for bytes it cannot decode, and that case is
                // reported as onFailure.
                if (callback != null) {
                    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    if (bitmap == null) callback.onFailure(ad) else callback.onSuccess(ad, bitmap)
                }
            }
        }
    }

    /**
     * Each impression URL loads in its own JavaScript-enabled 1x1 WebView that is attached to
     * parent and removed once its page finishes. An ad that is already marked impressed, or that
     * has no URLs, is skipped, so repeated calls fire each URL once.
     */
    fun trackImpressions(ad: StampAd?, parent: ViewGroup) {
        if (ad == null)
            return
        if (!ad.isImpressed && !ad.impressionURLs.isEmpty()) {
            for (url in ad.impressionURLs) {
                // The context comes from HttpClient and is asserted non-null here.
                val web = WebView(context!!).apply {
                    settings.javaScriptEnabled = true
                    webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView, url: String) {
                            super.onPageFinished(view, url)
                            parent.removeView(view)
                        }
                    }
                }
                // Index 0 puts the tracking view behind the other children of a RelativeLayout or
                // FrameLayout; other layouts get the width and height overload, which appends it
                // at the end.
                if (parent is RelativeLayout || parent is FrameLayout) {
                    parent.addView(web, 0, ViewGroup.LayoutParams(1, 1))
                } else {
                    parent.addView(web, 1, 1)
                }
                web.loadUrl(url)
            }
            // The ad is marked as soon as the loads start, not when they finish.
            ad.setImpressed()
        }
    }

    private fun loadStampImage(stamp: Stamp, callback: GetStampImageCallback?) {
        // Any non-failing response counts as success, and its data goes to ImageData as returned,
        // without the hasData check the thumbnail path makes.
        connect(Method.GET, stamp.getImageURL(), null, null) { response: HttpResponse? ->
            if (response == null || response.isFailure) {
                Logger.warn("GetImageDataFailure", response?.error)
                callback?.onFailure(stamp)
            } else {
                val data = ImageData(response.getData())
                callback?.onSuccess(stamp, data)
            }
        }
    }

    /**
     * Fetches one page of recommendations at a time and calls itself with the growing list until
     * the server reports no next page.
     */
    private fun loadRecommends(
        page: Int,
        recommends: MutableList<Recommend>?,
        callback: GetRecommendsCallback?
    ) {
        val path = applicationInfo?.getStampRecommendsURL()
        if (TextUtils.isEmpty(path)) {
            callback?.onFailure()
            return
        }

        // Only pages above 0 send a page number, so the first request relies on the server's
        // default page.
        val params: HashMap<String, Any>?
        if (page > 0) {
            params = HashMap()
            params["page"] = page
        } else {
            params = null
        }
        connect(Method.POST, path, buildHeaders(), params) { response: HttpResponse? ->

            if (response == null || response.isFailure) {
                Logger.warn("GetRecommendsFailure", response?.error)
                callback?.onFailure()
                return@connect
            }

            val json = response.parseJsonObject() ?: run { callback?.onFailure(); return@connect }
            val result = Result(json.optJSONObject("result") ?: JSONObject())

            // The first call creates the list, and later pages append to that same list; a failure
            // on any page drops everything gathered so far and calls onFailure.
            val current = recommends ?: mutableListOf()
            val recommendArray = json.optJSONArray("recommends")
            if (recommendArray != null) {
                for (i in 0 until recommendArray.length()) {
                    val recommendJson = recommendArray.optJSONObject(i)
                    val recommend = Recommend(recommendJson)
                    current.add(recommend)
                }
            }

            // With page_now 1 and page_count 3, page 2 and then page 3 are requested; at page_now
            // 3 the merged list goes to onSuccess.
            if (result.hasNextPage()) {
                loadRecommends(result.nextPage(), current, callback)
            } else {
                callback?.onSuccess(current)
            }
        }
    }

    /**
     * User info is read from the database on every call, so a user ID stored after construction is
     * picked up by the next request.
     */
    private fun buildHeaders(): Map<String, String> {
        val headers = HashMap<String, String>()

        headers["X-APP-OS-TYPE"] = "2"

        val locale = Locale.getDefault()
        headers["X-APP-COUNTRY-CODE"] = locale.country
        headers["X-APP-LANG-CODE"] = locale.language

        val databaseManager = DatabaseManager.sharedInstance(context)
        val userInfo = databaseManager?.getUserInfo()
        val userId = userInfo?.getUserId()
        // The user ID header is added only when the ID is non-empty.
        if (userInfo != null && !TextUtils.isEmpty(userId)) {
            headers["X-APP-USER-ID"] = userId!!
        }

        return headers
    }

    /**
     * Holds the paging state of a list or recommendation response; as an inner class it can only
     * be created through an ApiClient instance.
     */
    inner class Result(json: JSONObject) {
        private val pageNow: Int
        private val pageCount: Int

        init {
            // Missing keys default to 0, so a response with no paging data reports no next page.
            pageNow = json.optInt("page_now", 0)
            pageCount = json.optInt("page_count", 0)
        }

        fun hasNextPage() : Boolean {
            // For example, page_now 2 with page_count 2 gives false, and page_now 1 with
            // page_count 2 gives true, so nextPage returns 2.
            return pageNow < pageCount
        }

        fun nextPage() : Int {
            return pageNow + 1
        }
    }
}
