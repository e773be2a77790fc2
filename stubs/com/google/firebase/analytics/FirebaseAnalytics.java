/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics, not on Maven Central).
 * Only what the keyboard SDK calls: getInstance(Context) and logEvent(String, Bundle).
 * Events are written to Logcat (tag "FA") instead of being uploaded; like Firebase, an event whose
 * name is not 1-40 letters, digits or underscores starting with a letter is dropped.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.regex.Pattern;

/**
 * Names starting with firebase_, google_ or ga_ pass here, though Firebase reserves those prefixes
 * and drops such events.
 */
public final class FirebaseAnalytics {
    private static final Pattern EVENT_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]{0,39}");
    private static FirebaseAnalytics instance;

    private final String packageName;

    private FirebaseAnalytics(Context context) {
        packageName = context.getPackageName();
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        if (name == null || !EVENT_NAME.matcher(name).matches()) {
            Log.w("FA", "Invalid event name, dropped: " + name);
            return;
        }
        Log.i("FA", "Logging event (" + packageName + "): " + name + (params == null ? "" : ", " + params));
    }
}
