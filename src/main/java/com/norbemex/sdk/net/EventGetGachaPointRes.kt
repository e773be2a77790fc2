/*
 * Wraps a single string of result image URLs, kept intact under shrinking.
 */
package com.norbemex.sdk.net

import androidx.annotation.Keep

@Keep
data class EventGetGachaPointRes(
    val result_image_urls: String
)
