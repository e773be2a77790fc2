/*
 * Singleton log front end for this package. Each overload that takes a Throwable passes only the
 * message to its one-argument method and drops the throwable. Calls such as the error logging in
 * CryptUtil and AdKeywordUtil therefore produce no output.
 */
package com.norbemex.sdk.util;

import android.util.Log;

public final class Logger {

    public static final Logger INSTANCE = new Logger();

    private static final String TAG = "ExampleVendorLib";

    private Logger() {}

    // Only applicationError writes to the log; all other levels are disabled.

    public final void verbose(String message) {
    }

    public final void debug(String message) {
    }

    public final void info(String message) {
    }

    public final void warn(String message) {
    }

    public final void error(String message) {
    }

    public final void wtf(String message) {
    }

    /**
     * Null messages are skipped; others go to the Android log at error level under TAG.
     */
    public final void applicationError(String message) {
        if (message != null) {
            Log.e(TAG, message);
        }
    }

    public final void verbose(String message, Throwable tr) {
        verbose(message);
    }

    public final void debug(String message, Throwable tr) {
        debug(message);
    }

    public final void info(String message, Throwable tr) {
        info(message);
    }

    public final void warn(String message, Throwable tr) {
        warn(message);
    }

    public final void error(String message, Throwable tr) {
        error(message);
    }

    public final void wtf(String message, Throwable tr) {
        wtf(message);
    }
}
