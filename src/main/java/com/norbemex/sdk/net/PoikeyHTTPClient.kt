/*
 * Wraps a points-related HTTP API with the Fuel client and Gson. Each call builds a URL from
 * getPoiKeyBaseURL and, except the force-update check, attaches a bearer token from keyboardToken.
 * Most calls also need the stored poikeyInfo, whose deviceId goes into the request. The JSON body
 * is parsed into a response type, and any missing prerequisite or failed request yields null after
 * logging. The first two calls are suspend functions on Dispatchers.IO, while the rest wrap the
 * request in runBlocking and block their caller until it finishes.
 */
package com.norbemex.sdk.net

import android.content.Context
import android.os.Build
import android.util.Log
import com.github.kittinunf.fuel.core.extensions.authentication
import com.github.kittinunf.fuel.coroutines.awaitStringResponseResult
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.norbemex.sdk.DataManager
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Holds the DataManager and Context that every call reads. A null dataManager makes every call
 * that loads poikeyInfo return null.
 */
class PoikeyHTTPClient(dataManager: DataManager?, context: Context) {
    var dataManager: DataManager? = dataManager
    var context: Context = context
    /**
     * Built once from the constructor's dataManager, so later reassigning the dataManager property
     * does not change where tokens come from.
     */
    val keyboardToken = KeyboardToken(dataManager)

    /**
     * Sends no bearer token and needs no stored device info, so it can run before a keyboard token
     * exists.
     */
    suspend fun getForceUpdateMaintenanceInfo(): GetForceUpdateMaintenanceRes? = withContext(Dispatchers.IO) {
        val url = getPoiKeyBaseURL(context) + "/force_update_maintenance"
        val (_, _, result) = url.httpGet().authentication().awaitStringResponseResult()
        var resStr: String? = null
        when (result) {
            is Result.Success -> {
                resStr = result.get()
            }
            is Result.Failure -> {
                val ex = result.getException()
                Log.e("PoiKey getForceUpdate", "An error of type ${ex.exception} happened: ${ex.message}")
            }
        }
        // A failed request leaves resStr null, so the caller gets null instead of an exception; a
        // body that is not valid JSON still throws from Gson.
        if (resStr == null) {
            return@withContext null
        }
        Gson().fromJson(resStr, GetForceUpdateMaintenanceRes::class.java)
    }

    /**
     * Registers the device at startup, sending its locale and OS details in a JSON body.
     */
    suspend fun postKeyboardStartup(): KeyboardStartupRes? = withContext(Dispatchers.IO) {
        val token = keyboardToken.getKeyboardToken()
        val poikeyInfo = dataManager?.poikeyInfo?.load()
        // Both the token and the stored device info are required, and either one missing skips the
        // request entirely.
        if (token==null || poikeyInfo == null) {
            return@withContext null
        }

        // For example, a US English device on SDK 33 sends language "en_US" and os_ver "33";
        // user_agent is empty when the http.agent property is unset.
        val reqBody = KeyboardStartupReqBody(
            device_id = poikeyInfo.deviceId,
            language = Locale.getDefault().toString(),
            os = "Android",
            os_ver = Build.VERSION.SDK_INT.toString(),
            user_agent = System.getProperty("http.agent") ?: "",
        )

        val url = getPoiKeyBaseURL(context) + "/keyboard_startup"

        // The body is serialized with Gson before sending, so the field names of
        // KeyboardStartupReqBody become the JSON keys.
        val res = url.httpPost()
            .body(Gson().toJson(reqBody))
            .authentication()
            .bearer(token)
            .awaitStringResponseResult()

        val (_, _, result) = res

        var resStr: String? = null
        when (result) {
            is Result.Success -> {
                resStr = result.get()
            }
            is Result.Failure -> {
                val ex = result.getException()
                Log.e(
                    "PoiKey keyboardStartup",
                    "An error of type ${ex.exception} happened: ${ex.message}"
                )
            }
        }
        if (resStr == null) {
            return@withContext null
        }
        Gson().fromJson(resStr, KeyboardStartupRes::class.java)
    }

    /**
     * Blocking call that asks the server to grant the event's points for this device, using the
     * token and the stored deviceId as a Device-Id header.
     */
    fun postGetAnyPoint(eventId: String): EventGetAnypointRes? {
        val token = keyboardToken.getKeyboardToken()
        if (token == null) {
            return null
        }
        val poikeyInfo = dataManager?.poikeyInfo?.load()
        if (poikeyInfo == null) {
            return null
        }
        // eventId is concatenated as given, so an id "42" produces base +
        // "/events/42/get/anypoint"; characters such as '/' in the id would change the path.
        val url = getPoiKeyBaseURL(context) + "/events/" + eventId + "/get/anypoint"
        Log.d("PoiKey Get AnyPoint", url)
        // runBlocking lets this non-suspend function await the suspending Fuel call, holding the
        // calling thread until the response or failure arrives.
        val resStr: String? = runBlocking {
            val res = url.httpPost()
                .header(mapOf(Pair("Device-Id", poikeyInfo.deviceId)))
                .authentication()
                .bearer(token)
                .awaitStringResponseResult()
            val (request, response, result) = res
            // Only method and URL are logged; the headers carry the bearer token
            Log.d("PoiKey Get AnyPoint", "${request.method} ${request.url}")

            var data: String? = null
            when (result) {
                is Result.Success -> {
                    data = result.get()
                }
                is Result.Failure -> {
                    val ex = result.getException()
                    Log.e("PoiKey Get AnyPoint", "An error of type ${ex.exception} happened: ${ex.message}")
                }
            }
            data
        }
        if (resStr == null) {
            return null
        }
        // Only successful bodies reach this log line and the parse below.
        Log.d("PoiKey Get AnyPoint", resStr)
        return Gson().fromJson(resStr, EventGetAnypointRes::class.java)
    }

    /**
     * Same flow as postGetAnyPoint, differing only in the endpoint path and the parsed response
     * type.
     */
    fun postGetGachaPoint(eventId: String): EventGetGachaPointRes? {
        val token = keyboardToken.getKeyboardToken()
        if (token == null) {
            return null
        }
        val poikeyInfo = dataManager?.poikeyInfo?.load()
        if (poikeyInfo == null) {
            return null
        }
        val url = getPoiKeyBaseURL(context) + "/events/" + eventId + "/gachapoint"
        Log.d("PoiKey Get GachaPoint", url)
        val resStr: String? = runBlocking {
            val res = url.httpPost()
                .header(mapOf(Pair("Device-Id", poikeyInfo.deviceId)))
                .authentication()
                .bearer(token)
                .awaitStringResponseResult()
            val (request, response, result) = res
            // Only method and URL are logged; the headers carry the bearer token
            Log.d("PoiKey Get GachaPoint", "${request.method} ${request.url}")

            var data: String? = null
            when (result) {
                is Result.Success -> {
                    data = result.get()
                }
                is Result.Failure -> {
                    val ex = result.getException()
                    Log.e("PoiKey Get GachaPoint", "An error of type ${ex.exception} happened: ${ex.message}")
                }
            }
            data
        }
        if (resStr == null) {
            return null
        }
        Log.d("PoiKey Get GachaPoint", resStr)
        return Gson().fromJson(resStr, EventGetGachaPointRes::class.java)
    }

    /**
     * Token and device info are checked after the URL is built and logged, so the URL is logged
     * even when the call returns null.
     */
    fun getGachaModal(eventId: String): GetGachaModalRes? {
        val url = getPoiKeyBaseURL(context) + "/gacha_details/" + eventId + "/modals"
        Log.d("PoiKey getGachaModal", url)
        val token = keyboardToken.getKeyboardToken()
        if (token == null) {
            return null
        }
        // Unlike getModal, this call requires poikeyInfo and sends its deviceId as the Device-Id
        // header.
        val poikeyInfo = dataManager?.poikeyInfo?.load()
        if (poikeyInfo == null) {
            return null
        }
        val resStr: String? = runBlocking {
            val res = url.httpGet()
                .authentication()
                .bearer(token)
                .header(mapOf(Pair("Device-Id", poikeyInfo.deviceId)))
                .awaitStringResponseResult()
            val (request, response, result) = res
            // Only method and URL are logged; the headers carry the bearer token
            Log.d("PoiKey getGachaModal", "${request.method} ${request.url}")

            var data: String? = null
            when (result) {
                is Result.Success -> {
                    data = result.get()
                }
                is Result.Failure -> {
                    val ex = result.getException()
                    Log.e("PoiKey getGachaModal", "An error of type ${ex.exception} happened: ${ex.message}")
                }
            }
            data
        }
        if (resStr == null) {
            return null
        }
        Log.d("PoiKey getGachaModal", resStr)
        return Gson().fromJson(resStr, GetGachaModalRes::class.java)
    }


    /**
     * Requests the same modals path as getGachaModal but sends no Device-Id header and parses into
     * GetModalRes.
     */
    fun getModal(eventId: String): GetModalRes? {
        val url = getPoiKeyBaseURL(context) + "/gacha_details/" + eventId + "/modals"
        Log.d("PoiKey getModal", url)
        val token = keyboardToken.getKeyboardToken()
        if (token == null) {
            return null
        }
        // Only the token is needed here, so a missing poikeyInfo does not stop this request.
        val resStr: String? = runBlocking {
            val res = url.httpGet()
                .authentication()
                .bearer(token)
                .awaitStringResponseResult()
            val (request, response, result) = res
            // Only method and URL are logged; the headers carry the bearer token
            Log.d("PoiKey getModal", "${request.method} ${request.url}")

            var data: String? = null
            when (result) {
                is Result.Success -> {
                    data = result.get()
                }
                is Result.Failure -> {
                    val ex = result.getException()
                    Log.e("PoiKey getModal", "An error of type ${ex.exception} happened: ${ex.message}")
                }
            }
            data
        }
        if (resStr == null) {
            return null
        }
        Log.d("PoiKey getModal", resStr)
        return Gson().fromJson(resStr, GetModalRes::class.java)
    }

    /**
     * Chooses between staging and production endpoints from the stored ad user info, read through
     * DataManager.getInstance rather than the dataManager property.
     */
    fun getPoiKeyBaseURL(context: Context): String {
        // prod_env or stg
        val adUserInfo = DataManager.getInstance(context)?.adUserInfo?.load()
        // Missing ad user info is treated like a debug user, so the staging default applies until
        // that info has been saved.
        if (adUserInfo == null || adUserInfo.isDebug) {
            // A set poikey.api.url system property overrides both defaults; with it unset and
            // isDebug false, the production default below is returned.
            return System.getProperty("poikey.api.url", "https://stg.points-api.example/api")
        }
        return System.getProperty("poikey.api.url", "https://a.points-api.example/api")
    }
}
