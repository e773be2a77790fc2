/*
 * Starts the keyword dictionary download with the URL and epoch from the fetched settings; a null
 * settings result does nothing.
 */
package com.norbemex.sdk

import com.norbemex.sdk.model.AdUserInfo

class KeywordDownloadCallback(
    private val omegaAdManager: OmegaAdManager
) : OmegaAdManager.GetSettingCallback {
    override fun onComplete(adUserInfo: AdUserInfo?) {
        if (adUserInfo != null) {
            omegaAdManager.downloadData(
                adUserInfo.keywordDictionaryUrl,
                adUserInfo.keywordDictionaryEpoch
            )
        }
    }
}
