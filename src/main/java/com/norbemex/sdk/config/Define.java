/*
 * Holds the platform ID, mirrored on a singleton Companion so constant access and Companion access
 * both read 2.
 */
package com.norbemex.sdk.config;

/**
 * PLATFORM_ID - 平臺ID
 */
public interface Define {
    final Companion companion = Companion.INSTANCE;
    int PLATFORM_ID = 2;

    final class Companion {
        public static final int PLATFORM_ID = 2;
        static final Companion INSTANCE = new Companion();

        private Companion() {

        }
    }
}
