/*
 * Holds one keyword record that Jackson reads from JSON keys k, v and n, ignoring any other keys.
 */
package com.norbemex.sdk.db;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class SuggestKeyword {
    @JsonProperty("k")
    public long id;

    @JsonProperty("v")
    public String keyword;

    @JsonProperty("n")
    public String normalizedKeyword;
}
