/*
 * Lists the event kinds, each with a fixed integer code from 1 to 5 that getValue returns.
 */
package com.norbemex.sdk.net;

import androidx.annotation.Keep;

@Keep
public enum EventType {
    ANYPOINT(1),
    GACHA(2),
    FORM(3),
    INVITE(4),
    BannerOnly(5);

    private final int value;

    private EventType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
