/*
 * Keyword row: long id key plus a nullable hash blob.
 */
package com.norbemex.sdk.db;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Keyword {
    public byte hash[];

    public long id;
}
