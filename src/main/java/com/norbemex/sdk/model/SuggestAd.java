/*
 * Holds one keyword suggestion, possibly an ad, read from JSON by Jackson or built through its
 * setters. Two instances are equal only when their ids match. isValid accepts an entry only if it
 * has both a shown keyword and an input keyword.
 */
package com.norbemex.sdk.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class SuggestAd {
    @JsonProperty("bundle_id")
    private String bundleId;
    @JsonProperty("click_url")
    private String clickUrl;
    @JsonProperty("icon_url")
    private String iconUrl;
    /**
     * This is a primitive long, so an entry without an id reads as 0, and all such entries are
     * equal to each other.
     */
    @JsonProperty("id")
    private long id;
    @JsonProperty("imp_url")
    private String impUrl;
    @JsonProperty("suggest_input")
    private String inputKeyword;
    @JsonProperty("is_ad")
    private boolean isAd;
    @JsonProperty("suggest")
    private String showKeyword;

    /**
     * Compares only the id; keywords, URLs and the ad flag play no part, so an edited copy still
     * equals the original.
     */
    @Override
    public final boolean equals(final Object another) {
        if (another == null) {
            return false;
        }
        if (!(another instanceof SuggestAd)) {
            return false;
        }
        return this.id == ((SuggestAd) another).id;
    }

    public final String getBundleId() {
        return this.bundleId;
    }

    public final String getClickUrl() {
        return this.clickUrl;
    }

    public final String getIconUrl() {
        return this.iconUrl;
    }

    public final long getId() {
        return this.id;
    }

    public final String getImpUrl() {
        return this.impUrl;
    }

    public final String getInputKeyword() {
        return this.inputKeyword;
    }

    public final String getShowKeyword() {
        return this.showKeyword;
    }

    /**
     * A single constant is consistent with the id-based equals, because equal ids always give
     * equal hashes. The cost is that every instance falls into the same hash bucket of a HashMap
     * or HashSet.
     */
    @Override
    public final int hashCode() {
        return 0;
    }

    public final boolean isAd() {
        return this.isAd;
    }

    /**
     * Fails if either keyword is null or empty; for example, a suggest of "shoes" with an empty
     * suggest_input is invalid.
     */
    public final boolean isValid() {
        return !(TextUtils.isEmpty(this.showKeyword) || TextUtils.isEmpty(this.inputKeyword));
    }

    /**
     * The setters let code change or build entries after parsing; setId changes what equals
     * compares.
     */
    public final void setAd(boolean isAd) {
        this.isAd = isAd;
    }

    public final void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public final void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public final void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setImpUrl(String impUrl) {
        this.impUrl = impUrl;
    }

    public final void setInputKeyword(String inputKeyword) {
        this.inputKeyword = inputKeyword;
    }

    public final void setShowKeyword(String showKeyword) {
        this.showKeyword = showKeyword;
    }
}
