/*
 * Holds one modal's event id, text, image and transition URLs, and OK/NG button labels as non-null
 * strings.
 */
package com.norbemex.sdk.net

import androidx.annotation.Keep

@Keep
data class GetModalRes(
    val event_id: String,
    val modal_title: String,
    val modal_description: String,
    val modal_image_url: String,
    val modal_gacha_image_url: String,
    val modal_transition_url: String,
    val modal_button_ok: String,
    val modal_button_ng:String
)
