/*
 * Negative integer codes for ad errors, exposed both as interface constants and as matching fields
 * on a singleton Companion, so either access path gives the same values.
 */
package com.norbemex.sdk;

public interface AdErrorCode {
    public static final Companion companion = Companion.INSTANCE;
    int UNKNOWN = -1;
    int INVALID_RESPONSE = -2;
    int NOT_INITIALIZE_SDK = -3;
    int NOT_SET_SDK_KEY = -4;


    final class Companion {
        public static final int UNKNOWN = -1;
        public static final int INVALID_RESPONSE = -2;
        public static final int NOT_INITIALIZE_SDK = -3;
        public static final int NOT_SET_SDK_KEY = -4;
        static final Companion INSTANCE = new Companion();
        private Companion() {

        }
    }
}
