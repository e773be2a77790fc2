package com.norbemex.sdk.pref;

import android.content.Context;
import android.content.SharedPreferences;

import pc.a;
import pc.b_2;
import pc.c_2;
import pc.h_2;
import pc.i_2;
import pc.k_2;

public final class AdNetworkPreferences_ extends k_2 {

    /**
     * Key strings here must match the reader's exactly, or writes land under keys that are never
     * read.
     */
    public static final class AdNetworkPreferencesEditor_ extends c_2 {
        public AdNetworkPreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public a isAnimationEnabled() {
            return booleanField("isAnimationEnabled");
        }

        public h_2 latestAnimationPresetDlId() {
            return longField("latestAnimationPresetDlId");
        }

        public h_2 latestAnimationUpdateEpoch() {
            return longField("latestAnimationUpdateEpoch");
        }

        public h_2 latestKeywordUpdateEpoch() {
            return longField("latestKeywordUpdateEpoch");
        }

        public h_2 latestSuggestKeywordUpdateEpoch() {
            return longField("latestSuggestKeywordUpdateEpoch");
        }
    }

    public AdNetworkPreferences_(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        super(context.getSharedPreferences("AdNetworkPreferences", 0));
    }

    public AdNetworkPreferencesEditor_ edit() {
        return new AdNetworkPreferencesEditor_(getSharedPreferences());
    }

    public b_2 isAnimationEnabled() {
        return booleanField("isAnimationEnabled", false);
    }

    public i_2 latestAnimationPresetDlId() {
        return longField("latestAnimationPresetDlId", 0);
    }

    public i_2 latestAnimationUpdateEpoch() {
        // Defaults differ: this epoch and the keyword epoch read 1 when unset, while the suggest
        // epoch and preset id read 0.
        return longField("latestAnimationUpdateEpoch", 1);
    }

    public i_2 latestKeywordUpdateEpoch() {
        return longField("latestKeywordUpdateEpoch", 1);
    }

    public i_2 latestSuggestKeywordUpdateEpoch() {
        return longField("latestSuggestKeywordUpdateEpoch", 0);
    }
}
