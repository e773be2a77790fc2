/*
 * Carries a gacha modal's texts, images, button labels and transition URL with its event_id,
 * preserved under code shrinking.
 */
package com.norbemex.sdk.net

import androidx.annotation.Keep

@Keep
data class GetGachaModalRes(
    val event_id: Int,
    val description: String,
    val image_url: String,
    val gacha_image_url: String,
    val title: String,
    val transition_url: String,
    val button_ng: String,
    val button_ok: String
)
