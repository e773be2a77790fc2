/*
 * Shows the keyboard's ad strip as a LinearLayout. It inflates one layout that holds text, banner,
 * icon-text, HTML, SDK-banner and suggest-list sections, and hideAllLayout hides them all before
 * one is made visible. Each committed word goes through commitWord to keyword-id lookups.
 * getOmegaAd then hands an AdViewOmegaAdCallback to OmegaAdManager, and setOmegaAd draws an ad of
 * a given AdType. The waitRequest flag blocks further requests until unlockApiLimit's delayed post
 * or onAdViewHide clears it. A separate suggest mode, tracked by isGooglePlayMode, replaces ads
 * with a RecyclerView of SuggestAd items fetched from SuggestManager or read back from a local
 * database cache, and sized by orientation and SuggestState. A clicked retargeting ad is saved as
 * JSON in shared preferences so that retargeting() can show it again later.
 */
package com.norbemex.sdk

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.Intent.ACTION_VIEW
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Typeface
import android.inputmethodservice.InputMethodService
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IntRange
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.bumptech.glide.Glide
import com.google.android.gms.common.annotation.KeepName
import com.google.android.gms.ads.AdView as GoogleAdView
import com.google.common.base.Optional
import com.google.gson.Gson
import com.norbemex.sdk.db.Animation
import com.norbemex.sdk.db.AppDatabaseSingleton
import com.norbemex.sdk.db.Keyword
import com.norbemex.sdk.db.SuggestAdInfo
import com.norbemex.sdk.model.AdUserInfo
import com.norbemex.sdk.model.OmegaAd
import com.norbemex.sdk.model.SuggestAd
import com.norbemex.sdk.net.EventGetGachaPointRes
import com.norbemex.sdk.net.HTTPClient
import com.norbemex.sdk.net.PoikeyHTTPClient
import com.norbemex.sdk.util.AdKeywordUtil
import com.norbemex.sdk.util.Logger
import com.norbemex.sdk.util.StringUtils
import com.norbemex.sdk.view.ScrollTextView
import com.norbemex.sdk.view.SuggestAdapter
import com.norbemex.sdk.view.SuggestIconView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Can be built from code or XML. Kotlin runs property initializers and init blocks in source
 * order, so the init block at the bottom sees dataManager and poikeyHttpClient already set and
 * must itself assign every view field.
 */
open class AdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Cap on keyword ids sent per request. commitWord keeps only the newest ones, e.g. 55
         * collected ids are cut to subList(15, 55), the last 40 in order.
         */
        private const val KEYWORD_LIMIT = 40

        /**
         * Bounds used by setNumShowSuggestItem: a request for 0 rows becomes 1, a request for 9
         * becomes 5.
         */
        private const val MIN_NUM_SHOW_SUGGEST_ITEM = 1
        private const val MAX_NUM_SHOW_SUGGEST_ITEM = 5
        /**
         * Lock duration used by unlockApiLimit when it is given no AdRequestLimitType, i.e. null.
         */
        private const val AD_REQUEST_LIMIT_INTERVAL_FAILURE = 500L

        private const val DEFAULT_NUM_SHOW_SUGGEST_ITEM = 3

        private const val SUGGEST_MODE_MIN_HEIGHT_DP = 25 // in dp
        private const val AD_MODE_MIN_HEIGHT_DP = 40 // in dp

        @Suppress("unused")
        const val DEFAULT_SCROLL_DURATION = 3000
        @Suppress("unused")
        const val DEFAULT_SCROLL_END_PAUSE_DURATION = 500 // in milliseconds
        @Suppress("unused")
        const val DEFAULT_DISPLAY_DURATION = 250 // in milliseconds
        @Suppress("unused")
        const val DEFAULT_DISPLAY_PAUSE_DURATION = 2000 // in milliseconds

        /**
         * XML default for animationCount, passed unchanged to the scroll view's setNumScroll.
         */
        const val INFINITE_ANIMATION_COUNT = 0

        const val ICON_CORNER_RADIUS_DP = 7
    }

    /**
     * Keys selecting which per-type lock interval unlockApiLimit waits for and
     * setAdRequestLimitInterval writes.
     */
    enum class AdRequestLimitType {
        TEXT,
        ICON_TEXT,
        BANNER,
        JAVA_SCRIPT,
        SDK,
    }

    /**
     * Receives load, failure, height and suggest-word events. onClick and suggest item clicks do
     * nothing beyond tracking while it is null.
     */
    internal var adViewListener: AdViewListener? = null
    /**
     * Each use of the three managers goes through a null-safe call, so a null instance turns those
     * steps into no-ops.
     */
    internal val dataManager: DataManager? = DataManager.getInstance(context)
    private val omegaAdManager: OmegaAdManager? = OmegaAdManager.getInstance(context)
    private val suggestManager: SuggestManager? = SuggestManager.getInstance(context)

    /**
     * Request lock. getOmegaAd sets it; unlockApiLimit clears it after a delay and onAdViewHide
     * clears it at once. While it is true, commitWord skips retargeting and checkFinish skips the
     * request.
     */
    private var waitRequest = false
    /**
     * Counts keyboard shows toward countPerStartupAd and goes back to 0 when it triggers a
     * request.
     */
    private var adStartupShownCount = 0
    /**
     * Counts committed words toward countPerRetargetAd and goes back to 0 when it triggers a
     * stock-keyword request.
     */
    private var adRetargetShownCount = 0

    /**
     * Drives the suggest list height and the icon state. setSuggestState forces it to NONE in
     * landscape.
     */
    private var suggestState: SuggestState = SuggestState.NONE

    /**
     * Lock durations in ms per ad type. They default to 5000 here, and init lowers them to 3000
     * when the default locale's language is not Japanese.
     */
    private var adRequestLimitIntervalText = 5000L
    private var adRequestLimitIntervalBanner = 5000L
    private var adRequestLimitIntervalIconText = 5000L
    private var adRequestLimitIntervalJavaScript = 5000L
    private var adRequestLimitIntervalSdk = 5000L

    /**
     * Rows shown in the portrait suggest list, always within 1 to 5.
     */
    private var numShowSuggestItem = DEFAULT_NUM_SHOW_SUGGEST_ITEM

    /**
     * Built from dataManager, which is declared above it and so is already initialized.
     */
    internal val poikeyHttpClient: PoikeyHTTPClient = PoikeyHTTPClient(dataManager, context)


    /**
     * Scope of the latest poikeyKeyboardStartup call; clearAdViewJobs cancels only this one.
     */
    private var scope: CoroutineScope? = null

    enum class Alignment(val value: Int) {
        RIGHT(0),
        LEFT(1);

        companion object {
            /**
             * A value with no matching entry falls back to RIGHT, e.g. 5 maps to RIGHT. init
             * passes LEFT's value as the XML default.
             */
            fun valueOf(value: Int): Alignment {
                for (alignment in values()) {
                    if (value == alignment.value) {
                        return alignment
                    }
                }
                return RIGHT
            }
        }
    }

    /*--------------------------------------------------------------
    Member values for text ad views.
    --------------------------------------------------------------*/

    private val textAdLayout: View
    private val textAdBodyTextView: ScrollTextView

    /*--------------------------------------------------------------
    Member values for banner ad views.
    ---------------------------------------------------------------*/

    private val screenScale: Float
    private val isTablet: Boolean

    private val bannerAdLayout: View
    private val bannerAdImageView: AppCompatImageView

    val poikeyBannerLayout: View
    private val poikeyBannerTextLayout: View
    private val poikeyBannerText: TextView
    val poikeyBanner: AppCompatImageView

    /*--------------------------------------------------------------
    Member values for icon-text ad views.
    ---------------------------------------------------------------*/

    private val iconAdLayout: View
    val iconAdImageView: AppCompatImageView
    private val iconAdTitleTextView: AppCompatTextView
    private val iconAdBodyTextView: AppCompatTextView

    /*--------------------------------------------------------------
    Member values for ad tag view.
    ---------------------------------------------------------------*/

    private val adTagLayout: View

    /*--------------------------------------------------------------
    Member values for suggest view.
     ---------------------------------------------------------------*/

    private var isGooglePlayMode = false
    /**
     * Last text given to setComposingText in suggest mode; finishGooglePlayMode commits it.
     */
    private var composingText: String? = null

    private val suggestLayout: LinearLayout
    private val suggestIconView: SuggestIconView
    private val suggestRecyclerView: RecyclerView
    private val suggestAdapter: SuggestAdapter

    /*--------------------------------------------------------------
    Member values for java script ad views.
     ---------------------------------------------------------------*/

    private val webViewLayout: ViewGroup
    /**
     * Holds the WebView found in init from construction on; the Optional only wraps it.
     */
    private val webView: Optional<WebView>

    /*--------------------------------------------------------------
    Member values for ads.
     ---------------------------------------------------------------*/

    private val admobAdLayout: ViewGroup
    /**
     * Created on the first admob SDK ad, added at index 0 of admobAdLayout, and reused for later
     * SDK ads.
     */
    private var admobAdView: GoogleAdView? = null

    private val moPubAdLayout: ViewGroup

    /*--------------------------------------------------------------
    Member values for user words.
     ---------------------------------------------------------------*/

    private var commitKeywordIds: MutableList<Long> = mutableListOf()

    /*--------------------------------------------------------------
    Member values for AdView data.
     ---------------------------------------------------------------*/

    private var omegaAd: OmegaAd? = null

    /**
     * Response stored by getPoikeyGachaPoint and read by showPoikeyGachaPointRes; null until the
     * first call.
     */
    private var resGachaPoint: EventGetGachaPointRes? = null


    /**
     * Suggest ads whose impression was already tracked. HashSet membership uses SuggestAd's equals
     * and hashCode, and onAdViewHide empties the set so impressions count again on the next show.
     */
    private val impressedSuggestAds: MutableSet<SuggestAd> = HashSet()

    /**
     * Set by onAdViewShown and passed to OmegaAdManager.getAd; null before the first show.
     */
    private var inputMethodService: InputMethodService? = null

    /**
     * Fetches suggest ads from the server, caches them in the database and shows them.
     * getSuggestKeywords calls it only for null composing text.
     */
    private fun beginningOfShowSuggestAds(composingText: String?) {
        suggestManager?.getSuggestAds(composingText, object : SuggestManager.GetAdsCallback{
            override fun onSuccess(suggestAds: Array<SuggestAd>) {
                // Each SuggestAd is copied field by field into a database row.
                val suggestAdInfos = mutableListOf<SuggestAdInfo>()
                suggestAds.map { suggestAd ->
                    suggestAdInfos.add(SuggestAdInfo(
                        id = suggestAd.id,
                        clickUrl = suggestAd.clickUrl,
                        impUrl = suggestAd.impUrl,
                        iconUrl = suggestAd.iconUrl,
                        bundleId = suggestAd.bundleId,
                        showKeyword = suggestAd.showKeyword,
                        inputKeyword = suggestAd.inputKeyword,
                        isAd = suggestAd.isAd,
                    ))
                }
                // This snapshot is taken before inputKeyword is overwritten below, so the cached
                // rows keep the server's inputKeyword. selectSuggestAdsFromDb replaces it with
                // showKeyword when it reads them back.
                val suggestAdInfosList = suggestAdInfos.toList()
                val db = AppDatabaseSingleton.getInstance(context)
                // The insert runs on a new IO scope that is not tied to this view, so
                // clearAdViewJobs does not cancel it.
                CoroutineScope(Dispatchers.IO).launch {
                    withContext(Dispatchers.IO) {
                        db?.suggestAdInfoDao()?.insertAll(suggestAdInfosList)
                    }
                }
                // 選択したワードに表示
                suggestAds.map{ suggestAd ->
                    suggestAd.inputKeyword = suggestAd.showKeyword
                }
                // The shown items carry showKeyword as inputKeyword, so tapping one that has no
                // bundleId sends showKeyword to onClickSuggestWord.
                showSuggestAds(suggestAds)
            }

            override fun onFailure(statusCode: Int, exception: Exception?) {
                // The failure's status code goes to the listener as-is; the exception is not used.
                adViewListener?.onAdFailedToLoad(statusCode)
            }

            override fun onEmpty() {
                //TODO: Empty の場合（今の所未実装）
            }

        })
    }

    /**
     * Picks the render type in the order JS, SDK, banner, text, else icon-text, so an ad flagged
     * as several types takes the first match. omegaAd must already be set.
     */
    private fun getAdType(): AdType {
        return when {
            omegaAd?.isJsAd!! -> {
                AdType.JAVA_SCRIPT
            }
            omegaAd!!.isSdkAd -> {
                AdType.SDK
            }
            omegaAd!!.isBannerAd -> {
                AdType.BANNER
            }
            omegaAd!!.isTextAd -> {
                AdType.TEXT
            }
            else -> {
                AdType.ICON_TEXT
            }
        }
    }

    /**
     * Does nothing while a request is locked. Otherwise it locks and asks OmegaAdManager, also
     * sending the previous-origin ids that commitWord's lookups stored.
     */
    private fun getOmegaAd(keywordIds: List<Long>?, fromRetargeting: Boolean, adUserInfo: AdUserInfo?) {
        if (waitRequest) return
        waitRequest = true

        val prevIds = dataManager?.keywords?.getPrevIds()
        // A null keyword list is passed to getAd as null, while the callback gets an empty list.
        // adUserInfo must be non-null here.
        omegaAdManager?.getAd(keywordIds, prevIds, inputMethodService, AdViewOmegaAdCallback(fromRetargeting, this, keywordIds ?: emptyList(), adUserInfo!!))
    }

    /**
     * Null text fetches fresh ads from the server; any other text, including an empty one,
     * searches the local cache.
     */
    private fun getSuggestKeywords(composingText: String?) {
        if (composingText == null) {
            beginningOfShowSuggestAds(composingText)
            return
        }

        selectSuggestAdsFromDb(composingText)
    }

    //
    // UI Helpers
    //

    internal fun hideAllLayout() {
        // Also resets the minimum height to the ad-mode 40 dp times the density read in init, e.g.
        // 40 × 2.0 = 80 px.
        minimumHeight = (AD_MODE_MIN_HEIGHT_DP * screenScale).roundToInt()
        adTagLayout.visibility = View.GONE
        bannerAdLayout.visibility = View.GONE
        textAdLayout.visibility = View.GONE
        iconAdLayout.visibility = View.GONE
        webViewLayout.visibility = View.GONE
        admobAdLayout.visibility = View.GONE
        moPubAdLayout.visibility = GONE
        suggestLayout.visibility = View.GONE
        poikeyBannerLayout.visibility = View.GONE
        poikeyBannerTextLayout.visibility = View.GONE
    }

    /**
     * Ignored in suggest mode. A retargeting ad's JSON is stored before the click checks, so it is
     * saved even when a missing URL or listener stops the click.
     */
    private fun onClick() {
        if (isGooglePlayMode) return

        if (omegaAd != null && omegaAd?.retargeting != null && omegaAd!!.retargeting!!) {
            val json = Gson().toJson(omegaAd)
            context?.getSharedPreferences("KEYBOARD", Context.MODE_PRIVATE)?.edit()?.apply{
                putString("omegaAd", json)
                apply()
            }
        }


        if (    omegaAd == null ||
            TextUtils.isEmpty(omegaAd?.clickURL) ||
            adViewListener == null) {
            return
        }

        // The listener is told before showAds starts the browser intent.
        adViewListener!!.onAdLeftApplication()
        showAds()
    }

    /**
     * サジェスト広告を表示するメソッド
     *
     */
    private fun selectSuggestAdsFromDb(composingText: String) {
        // db からキーワード検索
        CoroutineScope(Dispatchers.IO).launch {
            // Runs on an IO scope of its own and switches to Main only to update the views.
            var findSuggestAdInfos: List<SuggestAdInfo>?
            var selectedSuggestAds = mutableListOf<SuggestAd>()
            val db = AppDatabaseSingleton.getInstance(context)

            // The text is wrapped in % on both sides, e.g. abc becomes %abc%. When that finds
            // nothing, the bare %% pattern is tried so cached ads can still show.
            findSuggestAdInfos = db?.suggestAdInfoDao()?.selectSuggestAds("%${composingText}%")
            if (findSuggestAdInfos.isNullOrEmpty()) {
                findSuggestAdInfos = db?.suggestAdInfoDao()?.selectSuggestAds("%%")
            }
            findSuggestAdInfos?.map { suggestAdInfo ->
                val suggestAd = SuggestAd()
                suggestAd.id = suggestAdInfo.id
                suggestAd.clickUrl = suggestAdInfo.clickUrl
                suggestAd.impUrl = suggestAdInfo.impUrl
                suggestAd.iconUrl = suggestAdInfo.iconUrl
                suggestAd.bundleId = suggestAdInfo.bundleId
                suggestAd.showKeyword = suggestAdInfo.showKeyword
                // inputKeyword is taken from showKeyword, the same as in the network path.
                suggestAd.inputKeyword = suggestAdInfo.showKeyword
                suggestAd.isAd = suggestAdInfo.isAd
                selectedSuggestAds.add(suggestAd)
            }

            withContext(Dispatchers.Main) {
                showSuggestAds(selectedSuggestAds.toTypedArray())
            }
        }
    }

    /**
     * Renders an ad of the given type. Every branch but SDK stores the ad in omegaAd and hides all
     * sections first. The SDK branch changes the views only for admob with both ids set and
     * otherwise leaves them as they are. The AD tag and impression tracking run after the branch
     * for every type.
     */
    @SuppressLint("ClickableViewAccessibility")
    internal fun setOmegaAd(omegaAd: OmegaAd, adType: AdType, adUserInfo: AdUserInfo?) {
        // Any Poikey banner from an earlier state is hidden before the new ad is drawn.
        onPoikeyViewHide()
        when (adType) {
            AdType.TEXT -> {
                this.omegaAd = omegaAd

                iconAdImageView.setImageBitmap(null)
                iconAdTitleTextView.text = null
                iconAdBodyTextView.text = null

                hideAllLayout()

                // Body wins over title. With both empty, the text layout stays hidden and the
                // scroller gets null.
                if (!TextUtils.isEmpty(omegaAd.body)) {
                    textAdLayout.visibility = View.VISIBLE
                    textAdBodyTextView.setNextText(omegaAd.body)
                } else if (!TextUtils.isEmpty(omegaAd.title)) {
                    textAdLayout.visibility = View.VISIBLE
                    textAdBodyTextView.setNextText(omegaAd.title)
                } else {
                    textAdBodyTextView.setNextText(null)
                }

                // Both lookups return existing child views; the second uses the same id as
                // textAdBodyTextView.
                val textAdButton: Button = findViewById(R.id.text_ad_button)
                val textAdBodyText: ScrollTextView = findViewById(R.id.text_ad_body_text_view)

                // Cost-per-click ads drop the button and make the text itself clickable. Other ads
                // show the button, with a separate background for no-ad content.
                if(omegaAd.isCpc == true) {
                    textAdButton.setOnClickListener(null)
                    textAdButton.visibility = View.GONE
                    textAdBodyText.setOnClickListener { onClick() }
                } else {
                    textAdButton.visibility = View.VISIBLE
                    textAdButton.setOnClickListener { onClick() }
                    if(omegaAd.isNoAd == true) {
                        textAdButton.setBackgroundResource(R.drawable.cta_button_noad)
                    } else {
                        textAdButton.setBackgroundResource(R.drawable.cta_button)
                    }
                    textAdBodyText.setOnTouchListener(null)
                }

            }
            AdType.BANNER -> {
                this.omegaAd = omegaAd
                hideAllLayout()
                bannerAdLayout.visibility = View.VISIBLE

                val bannerUrl: String? = omegaAd.bannerURL
                val clickUrl: String? = omegaAd.clickURL

                bannerAdImageView.scaleType = ImageView.ScaleType.FIT_XY

                // Sized from the whole screen, not from this view: e.g. a width of 1080 px gives a
                // height of 1080 / 6.4 = 168 px after truncation.
                val displayMetrics = Resources.getSystem().displayMetrics
                val width = displayMetrics.widthPixels
                val height = (width / 6.4f).toInt()

                val imageLayoutParams = bannerAdImageView.layoutParams
                imageLayoutParams.width = width
                imageLayoutParams.height = height
                bannerAdImageView.layoutParams = imageLayoutParams

                val bannerLayoutParams = bannerAdLayout.layoutParams
                bannerLayoutParams.width = width
                bannerLayoutParams.height = height
                bannerAdLayout.layoutParams = bannerLayoutParams

                // Glide loads the image asynchronously, so onAdLoaded fires once the request is
                // started, not when the image arrives. Exceptions here are dropped.
                try {
                    Glide.with(bannerAdImageView.context)
                        .asBitmap()
                        .load(bannerUrl)
                        .into(bannerAdImageView)
                    bannerAdImageView.visibility = View.VISIBLE
                    adViewListener?.onAdLoaded("AD banner", bannerUrl)
                } catch (e: Exception) {
                }

                // ウォール用バナーの場合はアプリを起動して該当画面へ遷移する
                bannerAdImageView.setOnClickListener {
                    // A wall banner needs both URL fragments. Its screen extra becomes e.g.
                    // smaadWall_123 for a banner URL ending in poikey_smaad_wall_123.png.
                    if (clickUrl != null && clickUrl.contains("gmo_ow_aos") && bannerUrl != null && bannerUrl.contains("poikey_smaad_wall")) {
                        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                        if (launchIntent != null) {
                            // NEW_TASK with CLEAR_TASK starts the host app in a fresh task, which
                            // receives the navigate_to_screen extra.
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            launchIntent.putExtra("navigate_to_screen", "smaadWall_" + extractIdFromUrl(bannerUrl))
                            context.startActivity(launchIntent)
                        }
                    } else if (clickUrl != null && bannerUrl != null && bannerUrl.contains("poikey_general_wall")) {
                        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
                        if (launchIntent != null) {
                            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            launchIntent.putExtra("navigate_to_screen", "generalWall_" + extractGeneralIdFromUrl(bannerUrl))
                            context.startActivity(launchIntent)
                        }
                    } else {
                        // Any other banner takes the normal click path.
                        onClick()
                    }
                }
            }
            AdType.ICON_TEXT -> {
                this.omegaAd = omegaAd

                // Clears the scrolling text so no stale text ad keeps animating under the icon ad.
                textAdBodyTextView.setNextText(null)
                textAdBodyTextView.resetText()

                hideAllLayout()
                iconAdLayout.visibility = View.VISIBLE

                iconAdTitleTextView.text = omegaAd.title
                iconAdBodyTextView.text = omegaAd.body

                val imageUrl: String? = omegaAd.iconURL
                iconAdImageView.setImageBitmap(null)
                // The bitmap loads asynchronously through IconBitmapCallback, which gets the ad
                // and this view. A null URL reaches the callback as an empty string.
                HTTPClient.getAsBitmap(imageUrl, IconBitmapCallback(imageUrl ?: "", omegaAd, this))
                val textAdButton: Button = findViewById(R.id.icon_ad_button)

                if(omegaAd.isCpc == true) {
                    textAdButton.setOnClickListener(null)
                    textAdButton.visibility = View.GONE
                    // The whole layout consumes every touch event by returning true and clicks
                    // only on ACTION_UP.
                    iconAdLayout.setOnTouchListener { _, event ->
                        if (event.action == MotionEvent.ACTION_UP) onClick()
                        true
                    }
                } else {
                    textAdButton.visibility = View.VISIBLE
                    textAdButton.setOnClickListener { onClick() }
                    if(omegaAd.isNoAd == true) {
                        textAdButton.setBackgroundResource(R.drawable.cta_button_noad)
                    } else {
                        textAdButton.setBackgroundResource(R.drawable.cta_button)
                    }
                    iconAdLayout.setOnTouchListener(null)
                }

            }
            AdType.JAVA_SCRIPT -> {
                this.omegaAd = omegaAd

                hideAllLayout()
                webViewLayout.visibility = View.VISIBLE

                textAdBodyTextView.setNextText(null)
                textAdBodyTextView.resetText()

                // The base URL lets relative references in the HTML resolve. OmegaWebClient sends
                // http and https navigations out of the WebView.
                this.omegaAd?.html?.let {
                    webView.get().loadDataWithBaseURL(
                        "https://ads.example/",
                        it,
                        "text/html",
                        "UTF-8",
                        null
                    )
                }
            }
            AdType.SDK -> {
                // Only the admob value is handled; any other SDK value changes no views.
                if(omegaAd.value != null && omegaAd.value == "admob") {
                    val admobAppId = adUserInfo?.adMobId
                    val admobUnitId = adUserInfo?.adMobUnitId
                    if(!admobAppId.isNullOrEmpty() && !admobUnitId.isNullOrEmpty()) {
                        // The Google AdView is built and loaded only once; later admob ads just
                        // show the existing view.
                        if (admobAdView == null) {
                            val adView = GoogleAdView(context)

                            adView.setAdSize(AdSize.BANNER)
                            admobAdView = adView

                            admobUnitId.let {
                                adView.setAdUnitId(admobUnitId)
                            }

                            admobAdLayout.addView(adView, 0, ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                            adView.loadAd(AdRequest.Builder().build())
                        }

                        hideAllLayout()

                        admobAdLayout.visibility = View.VISIBLE
                    }
                }
            }
        }

        // 広告の場合 AD のタグを表示
        adTagLayout.visibility = if (omegaAd.isNoAd == true || adType == AdType.JAVA_SCRIPT) GONE else VISIBLE

        // Tracking gets webViewLayout and the passed ad for every type, including the SDK branch
        // that does not store omegaAd.
        omegaAdManager?.trackImpressions(webViewLayout, omegaAd)
    }

    /**
     * Returns early only when asked to leave suggest mode while already out of it. Entering
     * suggest mode again clears the list again.
     */
    private fun setSuggestMode(isSuggestMode: Boolean) {
        if (isSuggestMode == isGooglePlayMode && !isSuggestMode) return

        isGooglePlayMode = isSuggestMode
        // Density is read fresh here rather than from screenScale.
        val scale = this.resources.displayMetrics.density

        if (isSuggestMode) {
            minimumHeight = (SUGGEST_MODE_MIN_HEIGHT_DP * scale).roundToInt()

            hideAllLayout()
            suggestLayout.visibility = View.VISIBLE

            clearSuggestAds()
        } else {
            minimumHeight = (AD_MODE_MIN_HEIGHT_DP * scale).roundToInt()

            hideAllLayout()

            clearSuggestAds()
        }
    }

    /**
     * ScreenOrientation に合わせた RecyclerViewLayoutManager に変更するメソッド
     *
     * @param newConfiguration 新しい orientation のある configuration
     */
    private fun setupSuggestLayoutManager(newConfiguration: Configuration) {
        // Portrait uses a vertical list and landscape a single-row horizontal grid. Any other
        // orientation keeps the current manager.
        val layoutManager = when (newConfiguration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                GridLayoutManager(context, 1, RecyclerView.HORIZONTAL, false)
            }
            else -> {
                null
            }
        }
        if (layoutManager != null) {
            suggestRecyclerView.layoutManager = layoutManager
        }

    }

    /**
     * Releases the request lock after the interval for the given type, e.g. TEXT under a
     * non-Japanese locale waits 3000 ms. A null type waits 500 ms.
     */
    internal fun unlockApiLimit(adRequestLimitType: AdRequestLimitType?) {
        val interval = when (adRequestLimitType) {
            AdRequestLimitType.TEXT -> adRequestLimitIntervalText
            AdRequestLimitType.ICON_TEXT -> adRequestLimitIntervalIconText
            AdRequestLimitType.BANNER -> adRequestLimitIntervalBanner
            AdRequestLimitType.JAVA_SCRIPT -> adRequestLimitIntervalJavaScript
            AdRequestLimitType.SDK -> adRequestLimitIntervalSdk
            else -> AD_REQUEST_LIMIT_INTERVAL_FAILURE
        }
        // Posted to this view's message queue, so the release runs on the UI thread after the
        // delay.
        postDelayed({
            waitRequest = false
        }, interval)
    }

    /**
     * Sizes the suggest list from the orientation, suggestState, the item count and
     * numShowSuggestItem.
     */
    private fun updateSuggestViewHeight() {
        val layoutParams: ViewGroup.LayoutParams = suggestRecyclerView.layoutParams
        val scale: Float = resources.displayMetrics.density
        val orientation:Int = resources.configuration.orientation

        if (Configuration.ORIENTATION_PORTRAIT == orientation) {
            when (suggestState) {
                SuggestState.OPEN -> {
                    // Caps the visible rows at numShowSuggestItem plus 0.4, so a partial row
                    // shows: 10 items with 3 rows give 3.4, and 2 items give 2.
                    val numShowRows: Float = min(suggestAdapter.itemCount.toFloat(), numShowSuggestItem + 0.4f)
                    // The height is computed only after a reset to 0, so repeated calls while OPEN
                    // keep the first size. setSuggestAds and setNumShowSuggestItem zero it to
                    // force a new size.
                    if (layoutParams.height == 0) {
                        // Adds half a row, then converts with density: 3.4 rows become 3.9 item
                        // heights in pixels.
                        val heightInDp = (numShowRows + 0.5) * (SuggestAdapter.SUGGEST_ITEM_PORTRAIT_HEIGHT_DP * scale)
                        val heightInPx = heightInDp.roundToInt()
                        layoutParams.height = heightInPx
                    }
                }
                SuggestState.CLOSE -> {
                    layoutParams.height = 0
                }
                SuggestState.NONE -> {
                    layoutParams.height = 0
                }
                else -> {
                }
            }
        }
        else if (Configuration.ORIENTATION_LANDSCAPE == orientation){
            // Landscape ignores suggestState and always fits one item's height, rounded up to
            // whole pixels.
            layoutParams.height = ceil((SuggestAdapter.SUGGEST_ITEM_LANDSCAPE_HEIGHT_DP * scale).toDouble()).toInt()
        }

        // 更新
        suggestRecyclerView.layoutParams = layoutParams
        // Marks the view for a new layout pass after the size change.
        forceLayout()
    }

    /**
     * Cancels only the scope from the latest poikeyKeyboardStartup call.
     */
    fun clearAdViewJobs() {
        scope?.cancel()
    }

    /**
     * Clears keywords held by the OmegaAdManager instance, if there is one.
     */
    fun clearKeywords() {
        val instance = OmegaAdManager.getInstance(context)
        instance?.clearKeywords()
    }

    /**
     * Empties the adapter only if it has items, then sets NONE, which also zeroes the portrait
     * height.
     */
    fun clearSuggestAds() {
        if (suggestAdapter.itemCount > 0) {
            suggestAdapter.set(emptyArray())
        }
        setSuggestState(SuggestState.NONE)
    }

    /**
     * Entry point for each committed word. It leaves suggest mode, checks setup, may serve a
     * retargeting ad, then looks up keyword ids for every word and requests an ad once all lookups
     * have reported back.
     */
    fun commitWord(wordStr: String) {
        if (isGooglePlayMode) {
            setSuggestMode(false)
        }
        val adUserInfo = dataManager?.adUserInfo?.load()

        // An invalid or missing setup reports NOT_INITIALIZE_SDK and stops before any lookup.
        if (adUserInfo == null || !adUserInfo.isValid) {
            Logger.INSTANCE.applicationError("Setup AdManager before use AdView.")
            adViewListener?.onAdFailedToLoad(AdErrorCode.NOT_INITIALIZE_SDK)
            return
        }

        if (!waitRequest) {
            // Every countPerRetargetAd-th word while unlocked uses random stock keywords instead.
            // E.g. with 3, the third commit resets the count and requests; if no stock ids exist,
            // the word is processed normally.
            val countPerRetargetAd = adUserInfo.countPerRetargetAd
            if (countPerRetargetAd > 0) {
                adRetargetShownCount++

                if (adRetargetShownCount >= countPerRetargetAd) {
                    adRetargetShownCount = 0

                    val stockKeywordIds = dataManager?.stockKeywords?.getRandom()
                    if (stockKeywordIds != null) {
                        getOmegaAd(stockKeywordIds, true, adUserInfo)
                        return
                    }
                }
            }
        }

        // English text is split on spaces so each word is looked up; other text is looked up
        // whole. E.g. red shoes gives two lookups.
        val normalized = StringUtils.normalize(wordStr)
        val words = if (StringUtils.isEnglish(normalized))
            TextUtils.split(normalized, " ")
        else
            arrayOf(normalized)

        // Only its size matters: each finished lookup adds one null, and the size is compared with
        // the word count.
        val finishedLookups = ArrayList<Any?>()

        val hash = omegaAdManager?.getHash()

        // The id list is rebuilt on each commit; the lookups started below append to it.
        commitKeywordIds.clear()
        for (word in words) {
            AdKeywordUtil.INSTANCE.findKeywordIds(context, word, hash, object : AdKeywordUtil.FindKeywordCallback {
                override fun onComplete(keywords: List<Keyword>, originId: Long) {
                    if (keywords.isEmpty()) {
                        checkFinish()
                        return
                    }

                    val ids: MutableList<Long> = ArrayList(keywords.size)
                    for (keyword in keywords) {
                        ids.add(keyword.id.toLong())
                    }

                    // Removing and then adding moves repeated ids to the end, so the newest ones
                    // survive the 40-id trim.
                    commitKeywordIds.removeAll(ids)
                    commitKeywordIds.addAll(ids)

                    // A positive originId is stored as a previous id, which getOmegaAd sends with
                    // the next request.
                    if (originId > 0) {
                        dataManager?.keywords?.insertPrevIds(originId)
                    }

                    checkFinish()
                }

                // Empty and non-empty results both count, so the request waits for every word. It
                // is skipped if a request is locked by then.
                private fun checkFinish() {
                    finishedLookups.add(null)
                    if (finishedLookups.size < words.size) {
                        return
                    }
                    if (waitRequest) return

                    val size = commitKeywordIds.size
                    if (size > KEYWORD_LIMIT) {
                        commitKeywordIds = commitKeywordIds.subList(size - KEYWORD_LIMIT, size)
                    }

                    // A copy is passed, so later edits to commitKeywordIds don't reach the
                    // request.
                    getOmegaAd(commitKeywordIds.toList(), false, adUserInfo)
                }
            })
        }
    }

    /**
     * Returns the text between poikey_general_wall_ and the first following .jpg or .png, e.g. a
     * URL ending poikey_general_wall_42.png gives 42. With no match it returns Invalid URL.
     */
    fun extractGeneralIdFromUrl(url: String): String {
        var generalBannerId = "Invalid URL"

        val resultPattern = Regex("poikey_general_wall_(.*?)\\.(jpg|png)")
        val matchResult = resultPattern.find(url, 0)
        matchResult?.groups?.get(1)?.value?.let {
            generalBannerId = it
        }

        return generalBannerId
    }

    /**
     * Same rule for the smaad wall: poikey_smaad_wall_7.jpg gives 7, and no match gives Invalid
     * URL.
     */
    fun extractIdFromUrl(url: String) : String {
        var poikeySmaadId = "Invalid URL"

        val resultPattern = Regex("poikey_smaad_wall_(.*?)\\.(jpg|png)")
        val matchResult = resultPattern.find(url, 0)
        matchResult?.groups?.get(1)?.value?.let {
            poikeySmaadId = it
        }

        return poikeySmaadId
    }


    /**
     * Empty or null composing text just leaves suggest mode. Otherwise the text is committed,
     * which leaves suggest mode and starts an ad request.
     */
    fun finishGooglePlayMode() {
        if (TextUtils.isEmpty(composingText)) {
            setSuggestMode(false)
        } else {
            commitWord(composingText!!)
        }
    }

    /**
     * Returns at once for a null callback. Otherwise it looks up the normalized text in
     * DataManager.animations, with the callback wrapped in AnimationFindCallback.
     */
    fun getAnimation(text: String, callback: AnimationCallback?) {
        if (callback == null) return
        val normalized = StringUtils.normalize(text)

        dataManager?.animations?.findAsync(normalized!!, AnimationFindCallback(callback))
    }

    /**
     * Stores whatever postGetGachaPoint returns; showPoikeyGachaPointRes reads it.
     */
    fun getPoikeyGachaPoint (eventId: String){
       resGachaPoint = poikeyHttpClient.postGetGachaPoint(eventId)
    }

    fun isGooglePlayMode(): Boolean {
        return isGooglePlayMode
    }

    /**
     * Full reset when the keyboard hides. It unlocks requests at once, clears the current ad and
     * its views, leaves suggest mode, and forgets impressed suggest ads, previous ids and
     * keywords.
     */
    fun onAdViewHide() {
        waitRequest = false
        omegaAd = null

        textAdLayout.visibility = View.GONE
        // Any running scroll is ended before the text is reset.
        if (textAdBodyTextView.isScrolling) textAdBodyTextView.endScroll()
        textAdBodyTextView.resetText()

        bannerAdLayout.visibility = View.GONE
        bannerAdImageView.visibility = View.GONE

        iconAdLayout.visibility = View.GONE
        iconAdImageView.setImageBitmap(null)
        iconAdTitleTextView.text = null
        iconAdBodyTextView.text = null

        webViewLayout.visibility = View.GONE
        adTagLayout.visibility = View.GONE

        setSuggestMode(false)

        onPoikeyViewHide()

        impressedSuggestAds.clear()

        dataManager?.keywords?.clearPrevIds()

        forceLayout()

        clearKeywords()
    }

    /**
     * Called on each keyboard show. The config fetch and window-shown tracking run before the
     * suggest-mode check, so they also run in suggest mode.
     */
    fun onAdViewShown(inputMethodService: InputMethodService, isPoikey: Boolean) {
        this.inputMethodService = inputMethodService
        val instance = OmegaAdManager.getInstance(context)
        instance?.setIsPoiKey(isPoikey)
        val adUserInfo = dataManager?.adUserInfo?.load()

        instance?.getConfigFromServer(KeywordDownloadCallback(instance))

        instance?.trackWindowShown()

        val countPerStartupAd: Int = adUserInfo?.countPerStartupAd ?: 0

        if (isGooglePlayMode) return

        // With countPerStartupAd 2, the first show only counts and the second resets the count and
        // requests a stock-keyword ad. With no stock ids, or a count of 0, the view is reset
        // through onAdViewHide.
        if (countPerStartupAd > 0) {
            val stockKeywordIds = dataManager?.stockKeywords?.getRandom()
            if(stockKeywordIds != null) {
                adStartupShownCount++
                if (adStartupShownCount >= countPerStartupAd) {
                    adStartupShownCount = 0
                    getOmegaAd(stockKeywordIds, true, adUserInfo)
                }
            } else {
                onAdViewHide()

            }
        } else {
            onAdViewHide()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // An orientation change swaps the suggest list's layout manager. The height changes on the
        // next setSuggestState or setSuggestAds.
        setupSuggestLayoutManager(newConfig)

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

    }

    /**
     * Poikey View を隠す
     *
     */
    fun onPoikeyViewHide () {
        poikeyBannerLayout.visibility = View.GONE
        poikeyBannerTextLayout.visibility = View.GONE
    }

    /**
     * ViewHierarchy のサイズ変更時に呼ばれるメソッド
     *
     * @param w 変更後の幅
     * @param h 変更後の高さ
     * @param oldw 変更前の幅
     * @param oldh 変更前の高さ
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Reports every height change, including those caused by the minimumHeight changes in
        // hideAllLayout and setSuggestMode.
        adViewListener?.onAdViewHeightChanged(h)
    }

    /**
     * Skipped in suggest mode. Each call replaces scope with a new Main scope and launches the
     * same-named function with this view.
     */
    fun poikeyKeyboardStartup () {
        if (isGooglePlayMode) return

        scope = CoroutineScope(Dispatchers.Main)

        scope?.launch {
            poikeyKeyboardStartup(this@AdView)
        }
    }

    /**
     * Shows the ad that onClick saved for retargeting and does nothing in suggest mode. The empty
     * default means nothing is stored, and then nothing changes.
     */
    fun retargeting(inputMethodService: InputMethodService){
        val adUserInfo = dataManager?.adUserInfo?.load()
        if (isGooglePlayMode) return
        var strOmegaAd = context?.getSharedPreferences("KEYBOARD", Context.MODE_PRIVATE)?.getString("omegaAd","")
        if(strOmegaAd!!.isNotEmpty()) {
            omegaAd = Gson().fromJson(strOmegaAd, OmegaAd::class.java)
            omegaAd?.let{
                adViewListener?.onAdLoaded(it.title, omegaAd!!.body)
            }
            // The type is worked out again from the restored ad's flags through getAdType.
            setOmegaAd(omegaAd!!, getAdType(), adUserInfo)
        }
    }

    /**
     * 入力中のテキストをサジェストワードに置き換えて検索を実行する
     *
     * @param currentInputConnection 入力先の InputConnection
     * @param showKeyword 検索するワード
     */
    fun searchWithSuggestWord (currentInputConnection: InputConnection, showKeyword: String?) {
        // Order matters: clearing the composing text, selecting the whole extracted text and
        // committing an empty string delete the field's content before the keyword is committed
        // and the search action is sent.
        currentInputConnection.setComposingText("", 0)
        currentInputConnection.setSelection(0, currentInputConnection.getExtractedText(ExtractedTextRequest(), 0)?.text?.length ?: 0)
        currentInputConnection.commitText("", 1)
        currentInputConnection.commitText(showKeyword, 1)
        currentInputConnection.performEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * Overrides one type's lock interval, including the locale default that init set.
     */
    fun setAdRequestLimitInterval(type: AdRequestLimitType, adRequestLimitInterval: Long) {
        when (type) {
            AdRequestLimitType.TEXT -> adRequestLimitIntervalText = adRequestLimitInterval
            AdRequestLimitType.ICON_TEXT -> adRequestLimitIntervalIconText = adRequestLimitInterval
            AdRequestLimitType.BANNER -> adRequestLimitIntervalBanner = adRequestLimitInterval
            AdRequestLimitType.JAVA_SCRIPT -> adRequestLimitIntervalJavaScript =
                adRequestLimitInterval
            AdRequestLimitType.SDK -> adRequestLimitIntervalSdk =
                adRequestLimitInterval
        }
    }

    open fun setAdViewListener(adViewListener: AdViewListener?) {
        this.adViewListener = adViewListener
    }

    fun setAlignment(alignment: Alignment) {
        textAdBodyTextView.alignment = alignment
    }

    /**
     * 0 is the infinite value used as the XML default.
     */
    fun setAnimationCount(@IntRange(from = 0) count: Int) {
        textAdBodyTextView.setNumScroll(count)
    }

    /**
     * Outside suggest mode the text is ignored and not stored.
     */
    fun setComposingText(composingText: String?) {
        if (isGooglePlayMode) {
            this@AdView.composingText = composingText
            getSuggestKeywords(composingText)
        }
    }

    fun setDisplayDuration(durationMilli: Int) {
        textAdBodyTextView.setDisplayDuration(durationMilli)
    }

    fun setDisplayPauseDuration(pauseDurationMilli: Int) {
        textAdBodyTextView.setDisplayPauseDuration(pauseDurationMilli)
    }

    @KeepName
    @Suppress("MemberVisibilityCanBePrivate", "unused")
    fun setInputType(inputType: String?) {
        omegaAdManager?.setInputType(inputType)
    }

    /**
     * Clamped to 1 to 5. In portrait with an open list, the height is zeroed so
     * updateSuggestViewHeight sizes it again for the new row count.
     */
    fun setNumShowSuggestItem(numShowSuggestItem: Int) {
        val num = numShowSuggestItem.coerceAtLeast(MIN_NUM_SHOW_SUGGEST_ITEM).coerceAtMost(MAX_NUM_SHOW_SUGGEST_ITEM);
        if (this.numShowSuggestItem == num) return;

        this.numShowSuggestItem = num;

        if (isGooglePlayMode
            && Configuration.ORIENTATION_PORTRAIT == resources.configuration.orientation
            && suggestState == SuggestState.OPEN) {
            suggestRecyclerView.layoutParams.height = 0
            updateSuggestViewHeight()
        }
    }

    fun setScrollDuration(durationMilli: Int) {
        textAdBodyTextView.setScrollDuration(durationMilli)
    }

    fun setScrollEndPauseDuration(pauseDurationMilli: Int) {
        textAdBodyTextView.setScrollEndPauseDuration(pauseDurationMilli)
    }

    /**
     * Replaces the list items, opens the list when there are any and sets NONE when there are
     * none, then sizes the list.
     */
    fun setSuggestAds(suggestAds: Array<SuggestAd>) {
        suggestAdapter.set(suggestAds)
        // A new item count sizes an open list again: its height is computed only from 0.
        suggestRecyclerView.layoutParams.height = 0

        if (suggestAds.isEmpty()) {
            this.setSuggestState(SuggestState.NONE)
        } else {
            // An Adjust event fires each time a non-empty list is set.
            Adjust.trackEvent(AdjustEvent("ADJUST_EVENT_TOKEN"))
            this.setSuggestState(SuggestState.OPEN)
        }
        this.updateSuggestViewHeight()
    }

    /**
     * Landscape always stores NONE, whatever the argument; the icon view shows the stored state.
     */
    fun setSuggestState(suggestState: SuggestState) {
        if (Configuration.ORIENTATION_LANDSCAPE == resources.configuration.orientation) {
            this.suggestState = SuggestState.NONE;
        } else {
            this.suggestState = suggestState;
        }

        suggestIconView.setState(this.suggestState)
        updateSuggestViewHeight()
    }

    /**
     * Applies to the text ad, both icon-ad texts and the suggest items.
     */
    fun setTextColor(textColor: Int) {
        textAdBodyTextView.setTextColor(textColor)
        iconAdTitleTextView.setTextColor(textColor)
        iconAdBodyTextView.setTextColor(textColor)
        suggestAdapter.setTextColor(textColor)
    }

    fun setTextSize(textSizeSp: Float) {
        textAdBodyTextView.setTextSize(textSizeSp)
    }

    fun setTypeface(typeface: Typeface) {
        textAdBodyTextView.setTypeface(typeface)
        iconAdTitleTextView.typeface = typeface
        iconAdBodyTextView.typeface = typeface
    }

    /**
     * Opens the current ad's clickURL in a new task. A missing handler is only logged.
     */
    fun showAds() {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(omegaAd?.clickURL))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the result images when the stored response has them, otherwise an error modal. Either
     * way the listener then gets onAdFailedToLoad with code 9.
     */
    fun showPoikeyGachaPointRes(){
        if(resGachaPoint?.result_image_urls != null){
            adViewListener?.showPoikeyModal(resGachaPoint?.result_image_urls!!, null)
        } else {
            adViewListener?.showPoikeyErrorModal("ガチャポイントの獲得に失敗しました。お手数をおかけいたしますが再度お試しください。")

        }
        adViewListener?.onAdFailedToLoad(9)
    }

    /**
     * Shows a promotion GIF picked at random from 2 to 5 inclusive under a base URL that a system
     * property can override. The callback gets the number only when the store page opens.
     */
    fun showSelfDefinedBannerAd (callback: (Int) -> Unit){
        val randomNum = (2..5).random()
        val url = System.getProperty("norbemex.promotion.url", "https://cdn.example") + "/poikey_promotion_$randomNum.gif"

        // onAdViewHide and hideAllLayout clear any current ad before the banner is shown.
        onAdViewHide()
        hideAllLayout()
        bannerAdImageView.scaleType = ImageView.ScaleType.FIT_XY
        // ストアを開けない場合は URL をそのまま開く
        bannerAdImageView.setOnClickListener { view ->
            try {
                // A URL with no store id opens as if there were no store.
                val id = Uri.parse(url).getQueryParameter("id") ?: throw ActivityNotFoundException()
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + id))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                view.context.startActivity(intent)
                callback(randomNum)
            } catch (exception: ActivityNotFoundException) {
                // The fallback opens the GIF URL itself.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                view.context.startActivity(intent)
            }
        }
        bannerAdLayout.visibility = VISIBLE
        bannerAdImageView.visibility = VISIBLE
        try {
            Glide.with(bannerAdImageView.context)
                .asGif()
                .load(url)
                .into(bannerAdImageView)
            // Reported once the Glide load has started.
            adViewListener?.onAdLoaded("poikey promotion banner", randomNum.toString())
        } catch (e: Exception) {
        }
    }

    /**
     * Tracks an impression once per ad item, not for non-ad suggestions, until onAdViewHide clears
     * the set, then shows all items.
     */
    fun showSuggestAds(suggestAds: Array<SuggestAd>) {
        suggestAds.map { suggestAd ->
                if (suggestAd.isAd && !impressedSuggestAds.contains(suggestAd)) {
                    suggestManager?.trackImpression(webViewLayout, suggestAd)
                    impressedSuggestAds.add(suggestAd)
                }
        }
        setSuggestAds(suggestAds)
    }

    /**
     * Null text makes getSuggestKeywords fetch from the server.
     */
    fun startGooglePlayMode() {
        setSuggestMode(true)
        getSuggestKeywords(null)
    }

    /**
     * With text, the local cache is searched; null fetches from the server, like the form without
     * arguments.
     */
    fun startGooglePlayMode(composingText: String?) {
        setSuggestMode(true)
        this.getSuggestKeywords(composingText);
    }

    inner class OmegaWebClient : WebViewClient() {
        /**
         * Returning true for http and https keeps the WebView from navigating and opens the link
         * in another app. Other schemes load inside the WebView.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            return if (url.startsWith("https://") || url.startsWith("http://")) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                view.context.startActivity(intent)
                true
            } else {
                false
            }
        }
    }

    /**
     * Declared as a fun interface, so a Kotlin lambda can be passed to getAnimation.
     */
    fun interface AnimationCallback {
        fun onComplete(animation: Animation?)
    }

    fun setTypeface(typeface: Typeface, style: Int) {
        textAdBodyTextView.setTypeface(typeface, style)
        iconAdTitleTextView.setTypeface(typeface, style)
        iconAdBodyTextView.setTypeface(typeface, style)
    }

    fun setTextSize(unit: Int, textSizeSp: Float) {
        textAdBodyTextView.setTextSize(unit, textSizeSp)
    }

    fun setTextColor(colorStateList: ColorStateList) {
        textAdBodyTextView.setTextColor(colorStateList)
        iconAdTitleTextView.setTextColor(colorStateList)
        iconAdBodyTextView.setTextColor(colorStateList)
        suggestAdapter.setTextColor(colorStateList)
    }

    /**
     * The views must be found before the setters below run, since those setters write to them, and
     * suggestAdapter must exist before setTextColor touches it.
     */
    init {
        val adUserInfo = dataManager?.adUserInfo?.load()

        // A missing setup is only logged here; commitWord checks again and reports
        // NOT_INITIALIZE_SDK.
        if (adUserInfo == null || !adUserInfo.isValid) {
            Logger.INSTANCE.applicationError("AdManager.setup() before use AdView.")
        }

        // Inflated into this LinearLayout, so the findViewById calls below find its children.
        LayoutInflater.from(getContext()).inflate(R.layout.ad_view, this)

        textAdLayout = findViewById(R.id.text_ad_layout)
        textAdBodyTextView = findViewById(R.id.text_ad_body_text_view)

        screenScale = this.resources.displayMetrics.density
        isTablet = context.resources.getBoolean(R.bool.is_tablet)

        bannerAdLayout = findViewById(R.id.banner_ad_layout)
        bannerAdImageView = findViewById(R.id.banner_ad_image_view)
        poikeyBannerLayout = findViewById(R.id.banner_poikey_layout)
        poikeyBannerTextLayout = findViewById(R.id.banner_poikey_text_layout)
        poikeyBannerText = findViewById(R.id.banner_poikey_text)
        poikeyBanner = findViewById(R.id.banner_poikey_image_view)

        iconAdLayout = findViewById(R.id.icon_ad_layout)
        iconAdImageView = findViewById(R.id.icon_ad_image_view)
        iconAdTitleTextView = findViewById(R.id.icon_ad_title_text_view)
        iconAdBodyTextView = findViewById(R.id.icon_ad_body_text_view)

        adTagLayout = findViewById(R.id.ad_tag_layout)
        adTagLayout.visibility = GONE

        suggestLayout = findViewById(R.id.suggest_layout)
        suggestLayout.visibility = GONE

        suggestIconView = findViewById(R.id.suggest_icon_view)
        // アイコンのタップでサジェストの開閉を切り替える
        suggestIconView.setOnClickListener {
            // NONE, meaning no items or landscape, ignores taps.
            when (suggestState) {
                SuggestState.OPEN -> setSuggestState(SuggestState.CLOSE)
                SuggestState.CLOSE -> setSuggestState(SuggestState.OPEN)
                else -> {
                }
            }
        }

        suggestRecyclerView = findViewById(R.id.suggest_recycle_view)
        // The layout manager is chosen for the orientation at construction; onConfigurationChanged
        // keeps it current.
        setupSuggestLayoutManager(resources.configuration)

        suggestAdapter = SuggestAdapter().apply {
            setOnItemClickListener(object : SuggestAdapter.OnItemClickListener {
                override fun onItemClick(suggestAd: SuggestAd) {
                    // Clicks are tracked even without a listener, but nothing else happens then.
                    suggestManager?.trackClick(webViewLayout, suggestAd)

                    if (adViewListener != null) {
                        // An app id opens the store app, falling back to the store website when no
                        // app handles market links.
                        if (!suggestAd.bundleId.isNullOrEmpty()) {
                            try {
                                val intent = Intent(
                                    ACTION_VIEW,
                                    Uri.parse("market://details?id=" + suggestAd.bundleId))
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                context.startActivity(intent)
                            } catch (exception: ActivityNotFoundException) {
                                val intent = Intent(
                                    ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + suggestAd.bundleId))
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                context.startActivity(intent)
                            }
                        } else if (suggestAd.inputKeyword == "null" && !suggestAd.clickUrl.isNullOrEmpty()) {
                            val intent = Intent(ACTION_VIEW, Uri.parse(suggestAd.clickUrl))
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            context.startActivity(intent)
                        } else {
                            adViewListener?.onClickSuggestWord(suggestAd.inputKeyword)
                        }
                    }
                }
            })
        }
        suggestRecyclerView.adapter = suggestAdapter

        webViewLayout = findViewById(R.id.web_view_layout)
        webViewLayout.visibility = View.GONE

        val adWebView: WebView = findViewById(R.id.web_view)
        // JavaScript and DOM storage are on for HTML ads, and the transparent background lets this
        // view's background show through.
        adWebView.settings.javaScriptEnabled = true
        adWebView.settings.useWideViewPort = true
        adWebView.settings.loadWithOverviewMode = true
        adWebView.settings.domStorageEnabled = true
        adWebView.webViewClient = OmegaWebClient()
        adWebView.setBackgroundColor(Color.TRANSPARENT)
        adWebView.setLayerType(LAYER_TYPE_SOFTWARE, null)
        webView = Optional.of(adWebView)

        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.AdView,
            defStyleAttr,
            0
        )

        // Index 1 to 3 picks sans serif, serif or monospace; 0 and unknown values give the
        // default.
        val typefaceIndex = typedArray.getInt(R.styleable.AdView_typeface, 0)
        val typeface = when(typefaceIndex) {
            1 -> Typeface.SANS_SERIF
            2 -> Typeface.SERIF
            3 -> Typeface.MONOSPACE
            0 -> Typeface.DEFAULT
            else -> Typeface.DEFAULT
        }
        val textStyle = typedArray.getInt(R.styleable.AdView_textStyle, 0)
        setTypeface(typeface, textStyle)

        // The -1 default marks an unset size; only positive pixel values are applied.
        val textSizePx = typedArray.getDimension(R.styleable.AdView_textSize, -1F)
        if (textSizePx > 0) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
        }

        // A positive int color is applied directly. Otherwise the attribute is read as a color
        // state list, which is applied only if present.
        val textColor = typedArray.getColor(R.styleable.AdView_textColor, -1)
        if (textColor > 0) {
            setTextColor(textColor)
        } else {
            val colorStateList = typedArray.getColorStateList(R.styleable.AdView_textColor)
            colorStateList?.let {
                setTextColor(it)
            }
        }


        val displayDuration = typedArray.getInt(R.styleable.AdView_displayDuration,
            DEFAULT_DISPLAY_DURATION
        )
        setDisplayDuration(displayDuration)

        val displayPauseDuration = typedArray.getInt(R.styleable.AdView_displayPauseDuration,
            DEFAULT_DISPLAY_PAUSE_DURATION
        )
        setDisplayPauseDuration(displayPauseDuration)

        val scrollDuration = typedArray.getInt(R.styleable.AdView_scrollDuration,
            DEFAULT_SCROLL_DURATION
        )
        setScrollDuration(scrollDuration)

        val scrollEndPauseDuration = typedArray.getInt(R.styleable.AdView_scrollEndPauseDuration,
            DEFAULT_SCROLL_END_PAUSE_DURATION)
        setScrollEndPauseDuration(scrollEndPauseDuration)

        val animationCount = typedArray.getInt(R.styleable.AdView_animationCount,
            INFINITE_ANIMATION_COUNT
        )
        setAnimationCount(animationCount)

        // The default is LEFT when the attribute is missing.
        val alignmentValue = typedArray.getInt(R.styleable.AdView_alignment, Alignment.LEFT.value)
        setAlignment(Alignment.valueOf(alignmentValue))

        // The attribute array is recycled once every value above has been read.
        typedArray.recycle()

        // White is set only when the XML gives no background.
        val backgroundArray = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.background),
            defStyleAttr, 0)
        val hasBackground = backgroundArray.hasValue(0)
        if (!hasBackground) {
            setBackgroundColor(Color.WHITE)
        }
        backgroundArray.recycle()

        // A non-Japanese default locale shortens every lock interval from 5000 to 3000 ms;
        // setAdRequestLimitInterval can still override them.
        if("ja" != Locale.getDefault().language) {
            adRequestLimitIntervalText = 3000L
            adRequestLimitIntervalBanner = 3000L
            adRequestLimitIntervalIconText = 3000L
            adRequestLimitIntervalJavaScript = 3000L
            adRequestLimitIntervalSdk = 3000L
        }

        // These are assigned last. hideAllLayout touches both, so it must not run earlier in init.
        admobAdLayout = findViewById(R.id.google_ads_layout)
        moPubAdLayout = findViewById(R.id.mopub_ads_layout)

        forceLayout()
    }
}
