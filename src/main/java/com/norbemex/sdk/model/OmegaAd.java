/*
 * Holds one ad record read from JSON by Jackson, ignoring keys it does not map, and exposes the
 * values through getters. It also works out a few flags from those values: banner, script, SDK and
 * text-only.
 */
package com.norbemex.sdk.model;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class OmegaAd {
    @JsonProperty("banner_url")
    private String bannerURL;
    @JsonProperty("desc")
    private String body;
    @JsonProperty("click_url")
    private String clickURL;
    @JsonProperty("html")
    private String html;
    @JsonProperty("icon_url")
    private String iconURL;
    @JsonProperty("imp_urls")
    private List<String> impressionURLs;
    /**
     * The flag fields are boxed Booleans, so their getters return null when the key is missing
     * from the JSON, not false.
     */
    @JsonProperty("is_cpc")
    private Boolean isCpc;
    @JsonProperty("is_no_ad")
    private Boolean isNoAd;
    @JsonProperty("retargeting")
    private Boolean retargeting;
    @JsonProperty("title")
    private String title;
    @JsonProperty("type")
    private String type;
    @JsonProperty("value")
    private String value;

    public final String getBannerURL() {
        return this.bannerURL;
    }

    public final String getBody() {
        return this.body;
    }

    public final String getClickURL() {
        return this.clickURL;
    }

    public final String getHtml() {
        return this.html;
    }

    public final String getIconURL() {
        return this.iconURL;
    }

    public final List<String> getImpressionURLs() {
        return this.impressionURLs;
    }

    public final Boolean getRetargeting() {
        return this.retargeting;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getValue() {
        return this.value;
    }

    /**
     * Counts as a banner only when banner_url is neither null nor the empty string.
     */
    public final boolean isBannerAd() {
        return !TextUtils.isEmpty(this.bannerURL);
    }

    public final Boolean isCpc() {
        return this.isCpc;
    }

    /**
     * Matches the type exactly and is case-sensitive, so "HTML" or a null type gives false.
     */
    public final boolean isJsAd() {
        return "html".equals(this.type);
    }

    public final Boolean isNoAd() {
        return this.isNoAd;
    }

    public final boolean isSdkAd() {
        return "sdk".equals(this.type);
    }

    /**
     * Treated as text-only whenever icon_url is null or empty, whatever the type or banner fields
     * say.
     */
    public final boolean isTextAd() {
        return TextUtils.isEmpty(this.iconURL);
    }
}
