/*
 * Jackson maps this preset theme from JSON with short keys, such as "bg" for backgroundImage and
 * "tc" for textColor, and ignores unknown keys. Genre id, type and typeface are private and are
 * reached through accessors. getTypefaceName turns the typeface into an asset font path.
 */
package com.zenvovan.keyboard.sdk.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class PresetCustomTheme implements Serializable {

    @JsonProperty("bg")
    public String backgroundImage;
    @JsonProperty("g")
    private String genreId;
    @JsonProperty("k")
    public String key;
    @JsonProperty("lc")
    public String lineColor;
    @JsonProperty("n")
    public String name;
    @JsonProperty("tc")
    public String textColor;
    @JsonProperty("tn")
    public String thumbnailImage;
    @JsonProperty("t")
    private long type;
    @JsonProperty("tf")
    private String typeface;

    public final String getGenreId() {
        return this.genreId;
    }

    public final long getType() {
        return this.type;
    }

    public final String getTypeface() {
        return this.typeface;
    }

    public final String getTypefaceName() {
        // Null for a null or empty typeface; otherwise e.g. "abc" becomes fonts/abc-compressed.ttf.
        return Strings.isNullOrEmpty(this.typeface) ? null : "fonts/" + this.typeface + "-compressed.ttf";
    }

    public final void setGenreId(String genreId) {
        this.genreId = genreId;
    }

    public final void setType(long type) {
        this.type = type;
    }

    public final void setTypeface(String typeface) {
        this.typeface = typeface;
    }
}
