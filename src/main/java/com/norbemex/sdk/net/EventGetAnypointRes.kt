/*
 * Carries one event's modal content with its event_id, and @Keep stops code shrinking from
 * removing or renaming these properties.
 */
package com.norbemex.sdk.net

import androidx.annotation.Keep

@Keep
data class EventGetAnypointRes(
    val event_id: Int,
    val modals_button_ng: String,
    val modals_button_ok: String,
    val modals_description: String,
    val modals_image_url: String,
    val modals_title: String,
    val modals_transition_url: String
)
