/*
 * Builds request URLs for a fixed set of endpoints and sends them through the inherited HttpClient
 * connect. The debug flag comes from the ApplicationInfo read once when the client is constructed,
 * and Api.getUrl uses it to choose between the staging and production base URLs.
 */
package com.zenvovan.keyboard.sdk

import android.content.Context
import com.zenvovan.keyboard.sdk.database.DatabaseManager
import com.zenvovan.keyboard.sdk.http.HttpClient
import com.zenvovan.keyboard.sdk.http.HttpResponse
import com.zenvovan.keyboard.sdk.http.Method
import com.zenvovan.keyboard.sdk.model.ApplicationInfo

class ApiClient(context: Context) : HttpClient(context) {

    /**
     * Read only once, in init, so later changes to the stored info don't switch environments; a
     * null value means production.
     */
    private val applicationInfo: ApplicationInfo?

    private val isDebugMode: Boolean
        get() = applicationInfo?.run { isDebug } ?: false

    init {
        applicationInfo = DatabaseManager.sharedInstance(context)?.applicationInfo
    }

    fun connect(
        api: Api,
        params: MutableMap<String, Any>,
        callback: (HttpResponse?) -> Unit
    ) {
        connect(
            api.method,
            api.getUrl(isDebugMode),
            null,
            params,
            callback
        )
    }

    enum class Api(val method: Method, private val path: String) {
        LOGIN_BONUS(Method.ENCRYPT, "/api/v2/login_point"),
        LOTTERY(Method.ENCRYPT, "/api/v2/lottery_point"),
        FIRST_ACTIVATE_KEYBOARD(Method.ENCRYPT, "/api/v2/keyboard_setting_point"),
        MOVIE_REWARD(Method.ENCRYPT, "/api/v2/movie_reward_point"),
        CONFIG(Method.ENCRYPT, "/api/v2/config"),
        CUSTOM_DICTIONARY(Method.ENCRYPT, "/api/v2/custom_dictionary");

        /**
         * A set keyboard.sdk.api.url system property replaces either base, so the flag only
         * matters when it is absent; for example, LOGIN_BONUS without debug gives the production
         * base followed by /api/v2/login_point.
         */
        fun getUrl(isDebug: Boolean): String {
            return if (isDebug) {
                "${System.getProperty("keyboard.sdk.api.url", "http://staging.keyboard.example")}$path"
            } else {
                "${System.getProperty("keyboard.sdk.api.url", "https://api.keyboard.example")}$path"
            }
        }

        companion object
    }
}
