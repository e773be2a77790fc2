package com.zenvovan.keyboard.sdk.http;

import android.util.Log;

/**
 * All output is tagged "OmegaKeyboardSDK"; only the error methods reach Logcat.
 */
public final class Logger {
    public static final Logger INSTANCE = new Logger();

    private Logger() {
    }

    /**
     * A null message is dropped.
     */
    public final void error(String str) {
        if (str != null) {
            Log.e("OmegaKeyboardSDK", str);
        }
    }

    public final void error(String str, Throwable th) {
        Log.e("OmegaKeyboardSDK", str, th);
    }

    /**
     * Warn, debug and info discard what they are given.
     */
    public final void warn(String str) {
    }

    public final void warn(String str, Throwable th) {
    }

    public final void debug(String str) {
    }

    public final void info(String str) {
    }
}
