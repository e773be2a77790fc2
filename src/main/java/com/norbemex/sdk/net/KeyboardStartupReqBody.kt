/*
 * Carries device, language, OS and user-agent strings; @Keep preserves it through code shrinking.
 */
package com.norbemex.sdk.net

import androidx.annotation.Keep

@Keep
data class KeyboardStartupReqBody(
    val device_id: String,
    val language: String,
    val os: String,
    val os_ver: String,
    val user_agent: String
)
