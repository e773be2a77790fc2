// Stand-in for Google Mobile Ads (play-services-ads): the state reported when MobileAds.initialize finishes.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
    private final boolean ready;

    public InitializationStatus(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }
}
