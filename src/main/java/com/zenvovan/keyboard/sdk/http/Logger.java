/*
 * Logging singleton in which only the error methods write to the Android error log, under one
 * fixed tag. The single-argument form skips null messages, and the warn, debug and info methods do
 * nothing.
 */
package com.zenvovan.keyboard.sdk.http;

import android.util.Log;

public final class Logger {
    public static final Logger INSTANCE = new Logger();

    private Logger() {
    }

    public final void error(String message) {
        if (message != null) {
            Log.e("OmegaKeyboardSDK", message);
        }
    }

    public final void error(String message, Throwable throwable) {
        Log.e("OmegaKeyboardSDK", message, throwable);
    }

    public final void warn(String message) {
    }

    public final void warn(String message, Throwable throwable) {
    }

    public final void debug(String message) {
    }

    public final void info(String message) {
    }
}
