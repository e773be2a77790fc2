// Stand-in for the Adjust attribution SDK (com.adjust.sdk:adjust-android), which is not on Maven Central.
// There is no attribution server here: tracked events are kept in order in memory (the queue the real SDK
// would send), and whether the app is in the foreground follows onResume/onPause.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * isEnabled only tells whether onCreate got a non-null config, while the real SDK's answer follows
 * setEnabled.
 */
public final class Adjust {
    private static AdjustConfig config;
    private static boolean resumed;
    private static final List<String> trackedEvents = Collections.synchronizedList(new ArrayList<>());

    private Adjust() {}

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static void onResume() {
        resumed = true;
    }

    public static void onPause() {
        resumed = false;
    }

    /** Events with no token are dropped, as a real tracker cannot attribute them. */
    public static void trackEvent(AdjustEvent event) {
        if (event == null || event.eventToken == null || event.eventToken.isEmpty()) {
            return;
        }
        trackedEvents.add(event.eventToken);
    }

    public static boolean isEnabled() {
        return config != null;
    }

    public static boolean isResumed() {
        return resumed;
    }

    public static List<String> getTrackedEvents() {
        return new ArrayList<>(trackedEvents);
    }
}
