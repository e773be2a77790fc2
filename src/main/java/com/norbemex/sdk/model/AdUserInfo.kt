/*
 * Holds the ad user settings and converts them to and from JSON with snake_case keys. isValid
 * needs both symbol and token to be non-empty. toJson and fromJson handle the same ten fields, but
 * keywordDictionaryEpoch and keywordDictionaryUrl are in neither, so after a round trip they are
 * back at 0 and the empty string. Both directions log any exception and return null.
 */
package com.norbemex.sdk.model

import android.text.TextUtils
import com.norbemex.sdk.util.Logger
import org.json.JSONObject

class AdUserInfo {

    var symbol = ""
    var token = ""

    var adRetentionDay = 0
    var countPerRetargetAd = 0
    var countPerStartupAd = 0

    /**
     * These four ids can be set from outside only through setAdMob and setMoPub, always in pairs.
     */
    var adMobId = ""
        private set
    var adMobUnitId = ""
        private set
    var moPubId = ""
        private set
    var moPubUnitId = ""
        private set

    var isDebug: Boolean = false

    var keywordDictionaryEpoch: Long = 0 // キーワード辞書のepoch値
    var keywordDictionaryUrl: String = "" // キーワード辞書のURL

    /**
     * TextUtils.isEmpty is true for null as well as empty strings.
     */
    val isValid: Boolean
        get() {
            return !TextUtils.isEmpty(symbol) && !TextUtils.isEmpty(token)
        }

    fun setAdMob(adMobId: String, adMobUnitId: String) {
        this.adMobId = adMobId
        this.adMobUnitId = adMobUnitId
    }

    fun setMoPub(moPubId: String, moPubUnitId: String) {
        this.moPubId = moPubId
        this.moPubUnitId = moPubUnitId
    }

    fun toJson(): String? {
        try {
            val json = JSONObject()
            json.put("symbol", symbol)
            json.put("token", token)
            json.put("ad_retention_day", adRetentionDay)
            json.put("count_per_retarget_ad", countPerRetargetAd)
            json.put("count_per_startup_ad", countPerStartupAd)
            json.put("ad_mob_id", adMobId)
            json.put("ad_mob_unit_id", adMobUnitId)
            json.put("mo_pub_id", moPubId)
            json.put("mo_pub_unit_id", moPubUnitId)
            json.put("is_debug", isDebug)
            return json.toString()

        } catch (e: Exception) {
            Logger.INSTANCE.error("AdUserInfo toJson: $e", e)
        }

        return null
    }

    companion object {
        fun fromJson(json: String?): AdUserInfo? {
            try {
                // A null or malformed string throws here, and fromJson then returns null instead
                // of a partly filled object.
                val jsonObject = JSONObject(json)
                val adUserInfo = AdUserInfo()

                // A missing key keeps the default. A value org.json cannot coerce to the asked
                // type, such as a non-numeric string for getInt, throws and makes the whole result
                // null.
                adUserInfo.symbol = if (jsonObject.has("symbol")) jsonObject.getString("symbol") else adUserInfo.symbol
                adUserInfo.token = if (jsonObject.has("token")) jsonObject.getString("token") else adUserInfo.token
                adUserInfo.adRetentionDay = if (jsonObject.has("ad_retention_day")) jsonObject.getInt("ad_retention_day") else adUserInfo.adRetentionDay
                adUserInfo.countPerRetargetAd = if (jsonObject.has("count_per_retarget_ad")) jsonObject.getInt("count_per_retarget_ad") else adUserInfo.countPerRetargetAd
                adUserInfo.countPerStartupAd = if (jsonObject.has("count_per_startup_ad")) jsonObject.getInt("count_per_startup_ad") else adUserInfo.countPerStartupAd

                // The private setters are reachable here because the companion object is inside
                // the class.
                adUserInfo.adMobId = if (jsonObject.has("ad_mob_id")) jsonObject.getString("ad_mob_id") else adUserInfo.adMobId
                adUserInfo.adMobUnitId = if (jsonObject.has("ad_mob_unit_id")) jsonObject.getString("ad_mob_unit_id") else adUserInfo.adMobUnitId
                adUserInfo.moPubId = if (jsonObject.has("mo_pub_id")) jsonObject.getString("mo_pub_id") else adUserInfo.moPubId
                adUserInfo.moPubUnitId = if (jsonObject.has("mo_pub_unit_id")) jsonObject.getString("mo_pub_unit_id") else adUserInfo.moPubUnitId
                // getBoolean accepts a JSON boolean or the strings "true" and "false", in any
                // case.
                adUserInfo.isDebug = if (jsonObject.has("is_debug")) jsonObject.getBoolean("is_debug") else adUserInfo.isDebug
                return adUserInfo

            } catch (e: Exception) {
                Logger.INSTANCE.error("AdUserInfo fromJson: $e\n$json", e)
            }

            return null
        }
    }
}
