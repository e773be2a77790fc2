/*
 * Maps each server endpoint to its path and builds the full request URL by prefixing a base
 * address chosen on every call from stored user info and system properties.
 */
package com.norbemex.sdk.net

import android.content.Context
import com.norbemex.sdk.DataManager

enum class API(private val path: String) {
    GET_AD("/api/v3/ads"),
    DOWNLOAD_DICTIONARY("/api/v2/keywords"),
    SETTING("/api/v2/config"),
    SUGGEST("/api/v3/suggest_ad"),
    SUGGEST_DICTIONARY("/api/suggest_keywords"),
    LOG_SHOW_KEYBOARD("/api/v2/idfv_log"),
    ANIMATION("/api/animation"),
    PRESET_CUSTOM_THEME("/api/custom_theme"),
    ACTION("/api/v3/action_log");

    // Production is used unless user info is loaded and flagged as debug
    fun getURL(context: Context): String {
        // A null DataManager or unloaded user info falls through to production, and isDebug must
        // be exactly true, so a null flag counts as false.
        val adUserInfo = DataManager.getInstance(context)?.adUserInfo?.load()
        // A set system property overrides the matching built-in base, and the path is appended
        // raw: SETTING yields the chosen base followed by /api/v2/config.
        return (if (adUserInfo != null && adUserInfo.isDebug == true) System.getProperty("norbemex.api.staging.url", STAGING_URL)
            else System.getProperty("norbemex.api.url", PRODUCTION_URL)) + path
    }

    companion object {
        private const val PRODUCTION_URL = "https://a.adserver.example"
        private const val STAGING_URL = "http://stg.adserver.example"
    }
}
