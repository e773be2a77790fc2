/*
 * Lists the ad formats, from plain text and icon-with-text to banner, script and SDK.
 */
package com.norbemex.sdk;

public enum AdType {
    TEXT,
    ICON_TEXT,
    BANNER,
    JAVA_SCRIPT,
    SDK
}
