/*
 * Shows the suggest ads on the AdView as an array and does nothing for an empty list.
 */
package com.norbemex.sdk

import com.norbemex.sdk.model.SuggestAd

/**
 * 選択された提案広告を AdView に表示。
 */
fun showSelectedSuggestAds(listOfSuggestAd: List<SuggestAd>, adView: AdView) {
    if (listOfSuggestAd.isNotEmpty()) adView.showSuggestAds(listOfSuggestAd.toTypedArray())
}
