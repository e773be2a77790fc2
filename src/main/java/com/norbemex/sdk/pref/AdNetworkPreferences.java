/*
 * Declares the ad network settings; each method name is used as a preference key.
 */
package com.norbemex.sdk.pref;

public interface AdNetworkPreferences {
    boolean isAnimationEnabled();

    long latestAnimationPresetDlId();

    long latestAnimationUpdateEpoch();

    long latestKeywordUpdateEpoch();

    long latestSuggestKeywordUpdateEpoch();
}
