/*
 * Writes error messages to the Android log under one fixed tag. The debug and warn methods have
 * empty bodies.
 */
package com.zenvovan.keyboard.sdk.keyboard.stamp;

import android.util.Log;

public final class Logger {

    public static final Logger INSTANCE = new Logger();
    private static final String TAG = "OmegaKeyboardSDK";

    public static void debug(String message) {
    }

    public static void error(String message) {
        // The one-argument form skips a null message.
        if (message != null) {
            Log.e(TAG, message);
        }
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    public static void warn(String message) {
    }

    public static void warn(String message, Throwable t) {
    }

    private Logger() {
        super();
    }
}
