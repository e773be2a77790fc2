/*
 * Holds maintenance and version settings per platform, with matching iOS and Android fields for
 * minimum version, review version, review flag, and maintenance flag with message. Each
 * @SerializedName fixes the JSON key that Gson reads, so renaming a property leaves its key
 * unchanged. Versions stay plain strings, so any comparison between them happens outside this
 * class.
 */
package com.norbemex.sdk.net

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class GetForceUpdateMaintenanceRes(
    @SerializedName("ios_min_version")
    val ios_min_version: String,
    @SerializedName("ios_maintenance_flg")
    val ios_maintenance_flg: Boolean,
    @SerializedName("ios_maintenance_message")
    val ios_maintenance_message: String,
    @SerializedName("ios_review_version")
    val ios_review_version: String,
    @SerializedName("ios_is_for_review")
    val ios_is_for_review: Boolean,
    @SerializedName("android_maintenance_flg")
    val android_maintenance_flg: Boolean,
    @SerializedName("android_maintenance_message")
    val android_maintenance_message: String,
    @SerializedName("android_min_version")
    val android_min_version: String,
    @SerializedName("android_review_version")
    val android_review_version: String,
    @SerializedName("android_is_for_review")
    val android_is_for_review: Boolean,
)
