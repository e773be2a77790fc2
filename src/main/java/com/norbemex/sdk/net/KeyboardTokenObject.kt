/*
 * Pairs a device id with a created string; @SerializedName fixes the Gson keys.
 */
package com.norbemex.sdk.net

import com.google.gson.annotations.SerializedName

data class KeyboardTokenObject(
    @SerializedName("device_id")
    val device_id: String,
    @SerializedName("created")
    val created: String
)
