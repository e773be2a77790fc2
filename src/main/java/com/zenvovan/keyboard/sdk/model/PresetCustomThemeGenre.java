/*
 * A Jackson-mapped genre: "n" gives the name and "g" gives the preset themes; unknown keys are
 * ignored.
 */
package com.zenvovan.keyboard.sdk.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class PresetCustomThemeGenre {

    @JsonProperty("n")
    public String name;
    @JsonProperty("g")
    public PresetCustomTheme[] presetCustomThemes;
}
