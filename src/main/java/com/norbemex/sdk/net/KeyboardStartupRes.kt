/*
 * Immutable holder for a startup banner event and app and key version strings; @Keep stops
 * shrinkers from removing or renaming it.
 */
package com.norbemex.sdk.net

import androidx.annotation.Keep

@Keep
data class KeyboardStartupRes(
    val event_id: Int,
    val event_type: Int,
    val banner_title: String,
    val banner_description: String,
    val banner_image_url: String,
    val banner_transition_url: String,
    val app_version: String,
    val key_version: String
)
