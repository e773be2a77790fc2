package com.zenvovan.keyboard.sdk.keyboard.stamp;

import android.util.Log;

public final class Logger {

    public static final Logger INSTANCE = new Logger();
    private static final String TAG = "OmegaKeyboardSDK";

    /**
     * Only error calls reach the platform log; debug and warn produce no output.
     */
    public void debug(String message) {
    }

    public void error(String message) {
        // A null message is dropped here, while the Throwable overload passes it straight on.
        if (message != null) {
            Log.e(TAG, message);
        }
    }

    public void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    public void warn(String message) {
    }

    public void warn(String message, Throwable t) {
    }

    private Logger() {
        super();
    }
}
