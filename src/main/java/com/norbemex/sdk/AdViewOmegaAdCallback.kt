/*
 * Applies the result of an OmegaAd request to an AdView. Every outcome releases the view's request
 * limit and failures go to the listener. A success picks an ad type, may store the keywords,
 * notifies the listener and hands the ad to the view.
 */
package com.norbemex.sdk

import com.norbemex.sdk.model.AdUserInfo
import com.norbemex.sdk.model.OmegaAd

/**
 * OmegaAd 取得結果を AdView へ反映。
 */
class AdViewOmegaAdCallback(
    private val fromRetargeting: Boolean,
    private val adView: AdView,
    private val keywordIds: List<Long>,
    private val userInfo: AdUserInfo
) : OmegaAdManager.GetOmegaAdCallback {

    /**
     * Nothing arrived, so only the limit is released, passing null rather than a specific ad type.
     */
    override fun onEmpty() {
        adView.unlockApiLimit(null)
    }

    override fun onFailure(httpResultCode: Int) {
        adView.unlockApiLimit(null)
        adView.adViewListener?.onAdFailedToLoad(httpResultCode)
    }

    override fun onSuccess(omegaAd: OmegaAd) {
        // The flags are checked in this order, so an ad flagged both JS and banner becomes
        // JAVA_SCRIPT; an ad matching none falls back to ICON_TEXT.
        val adType: AdType = when {
            omegaAd.isJsAd -> AdType.JAVA_SCRIPT
            omegaAd.isSdkAd -> AdType.SDK
            omegaAd.isBannerAd -> AdType.BANNER
            omegaAd.isTextAd -> AdType.TEXT
            else -> AdType.ICON_TEXT
        }

        // isCpc is nullable and null counts as false; keywords are saved only for CPC ads that did
        // not come from retargeting.
        if (omegaAd.isCpc == true && !fromRetargeting) {
            adView.dataManager?.stockKeywords?.insert(keywordIds)
            adView.dataManager?.stockKeywords?.writeAsync()
        }

        when (adType) {
            AdType.TEXT -> adView.unlockApiLimit(AdView.AdRequestLimitType.TEXT)
            AdType.BANNER -> adView.unlockApiLimit(AdView.AdRequestLimitType.BANNER)
            AdType.ICON_TEXT -> adView.unlockApiLimit(AdView.AdRequestLimitType.ICON_TEXT)
            AdType.JAVA_SCRIPT -> adView.unlockApiLimit(AdView.AdRequestLimitType.JAVA_SCRIPT)
            AdType.SDK -> adView.unlockApiLimit(AdView.AdRequestLimitType.SDK)
        }

        // The listener hears of the load before setOmegaAd puts the ad on the view.
        adView.adViewListener?.onAdLoaded(omegaAd.title, omegaAd.body)
        adView.setOmegaAd(omegaAd, adType, userInfo)
    }
}
