/*
 * JSON-mappable animation record with one-letter keys; its image paths are kept as one JSON array
 * string and parsed on request.
 */
package com.norbemex.sdk.db;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Animation {
    @JsonProperty("k") // Json 序列化時的key
    public long id;

    @JsonProperty("v")
    public String keyword;

    @JsonProperty("t")
    public int type;

    @JsonProperty("i")
    public String imagePaths;

    @JsonProperty("p")
    public boolean isPreset;

    /**
     * Reparses on every call; any Jackson read error, such as malformed JSON, prints the stack
     * trace and returns an empty array.
     */
    public final String[] getImageUrls() {
        ObjectMapper objectMapper = new ObjectMapper();
        try {
            return objectMapper.readValue(imagePaths, String[].class);
        } catch (IOException e) {
            e.printStackTrace();
            return new String[0];
        }
    }
}
