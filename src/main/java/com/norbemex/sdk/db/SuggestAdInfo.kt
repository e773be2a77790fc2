/*
 * Carries one suggestion as a data class; every string field is nullable and isAd defaults to
 * false.
 */
package com.norbemex.sdk.db

data class SuggestAdInfo(
    val id: Long,
    val clickUrl: String?,
    val impUrl: String?,
    val iconUrl: String?,
    val bundleId: String?,
    val showKeyword: String?,
    val inputKeyword: String?,
    val isAd: Boolean = false
)
