/*
 * Holds key and deviceId and converts them to and from JSON under the keys "key" and "deviceId".
 * isPoikeyDebug is not written by toJson or read by fromJson, so it is always false after a round
 * trip. fromJson keeps empty defaults for missing keys and returns null, after logging, when
 * parsing fails.
 */
package com.norbemex.sdk.model

import com.norbemex.sdk.util.Logger
import org.json.JSONObject

class PoikeyInfo {

    var key = ""
    var deviceId = ""
    var isPoikeyDebug: Boolean = false

    fun setPoikeyInfo(key: String, deviceId: String){
        this.key = key
        this.deviceId = deviceId
    }

    fun toJson(): String? {
        try {
            val json = JSONObject()
            json.put("key", key)
            json.put("deviceId", deviceId)
            return json.toString()

        } catch (e: Exception) {
            Logger.INSTANCE.error("PoikeyInfo toJson: $e", e)
        }

        return null
    }

    companion object {
        fun fromJson(json: String?): PoikeyInfo? {
            try {
                // A null or malformed string throws here and leads to the null return.
                val jsonObject = JSONObject(json)
                val poikeyInfo = PoikeyInfo()

                poikeyInfo.key = if (jsonObject.has("key")) jsonObject.getString("key") else poikeyInfo.key
                poikeyInfo.deviceId = if (jsonObject.has("deviceId")) jsonObject.getString("deviceId") else poikeyInfo.deviceId

                return poikeyInfo

            } catch (e: Exception) {
                Logger.INSTANCE.error("PoikeyInfo fromJson: $e\n$json", e)
            }

            return null
        }
    }
}
