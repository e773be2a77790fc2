// Stand-in for play-services-ads-identifier's AdvertisingIdClient (only on Google's Maven, not Maven Central).
// There are no Play services here: the device has one advertising id, a random UUID kept in the app's shared
// preferences, and limit-ad-tracking follows the Java system property "gms.ads.limitAdTracking" (default false).
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Here getAdvertisingIdInfo declares no exceptions and works on the main thread, where the real
 * one throws IllegalStateException.
 */
public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("gms_ads_identifier", Context.MODE_PRIVATE);
        String id = prefs.getString("adid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("adid", id).apply();
        }
        return new Info(id, Boolean.getBoolean("gms.ads.limitAdTracking"));
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }
}
