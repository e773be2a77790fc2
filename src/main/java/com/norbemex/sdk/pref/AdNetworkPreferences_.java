/*
 * Reads and writes the ad network settings in a private SharedPreferences file named
 * "AdNetworkPreferences". Reader methods return typed field wrappers with fixed defaults for
 * missing keys. Writes go through the editor, whose field methods return the editor itself so
 * several writes can be chained. Readers and the editor must use the same key strings, or a
 * written value will never be read back.
 */
package com.norbemex.sdk.pref;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class AdNetworkPreferences_ extends SharedPreferencesHelper {

    /**
     * Each method here returns a field bound to the editor. Setting a value returns the editor, so
     * several writes can be chained before they are applied.
     */
    public static final class AdNetworkPreferencesEditor_ extends EditorHelper<AdNetworkPreferencesEditor_> {
        public AdNetworkPreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<AdNetworkPreferencesEditor_> isAnimationEnabled() {
            // This key string must match the one in the reader method below.
            return booleanField("isAnimationEnabled");
        }

        public LongPrefEditorField<AdNetworkPreferencesEditor_> latestAnimationPresetDlId() {
            return longField("latestAnimationPresetDlId");
        }

        public LongPrefEditorField<AdNetworkPreferencesEditor_> latestAnimationUpdateEpoch() {
            return longField("latestAnimationUpdateEpoch");
        }

        public LongPrefEditorField<AdNetworkPreferencesEditor_> latestKeywordUpdateEpoch() {
            return longField("latestKeywordUpdateEpoch");
        }

        public LongPrefEditorField<AdNetworkPreferencesEditor_> latestSuggestKeywordUpdateEpoch() {
            return longField("latestSuggestKeywordUpdateEpoch");
        }
    }

    public AdNetworkPreferences_(Context context) {
        // MODE_PRIVATE limits the file to this app.
        super(context.getSharedPreferences("AdNetworkPreferences", Context.MODE_PRIVATE));
    }

    public AdNetworkPreferencesEditor_ edit() {
        return new AdNetworkPreferencesEditor_(getSharedPreferences());
    }

    public BooleanPrefField isAnimationEnabled() {
        // If nothing has been stored, animation reads as disabled.
        return booleanField("isAnimationEnabled", false);
    }

    public LongPrefField latestAnimationPresetDlId() {
        // Reads 0 when no preset download id has been stored.
        return longField("latestAnimationPresetDlId", 0);
    }

    public LongPrefField latestAnimationUpdateEpoch() {
        // Unlike the preset id, both of these update epochs read 1 when the key is absent, not 0.
        return longField("latestAnimationUpdateEpoch", 1);
    }

    public LongPrefField latestKeywordUpdateEpoch() {
        return longField("latestKeywordUpdateEpoch", 1);
    }

    public LongPrefField latestSuggestKeywordUpdateEpoch() {
        // The suggest-keyword epoch reads 0 when the key is absent.
        return longField("latestSuggestKeywordUpdateEpoch", 0);
    }
}
