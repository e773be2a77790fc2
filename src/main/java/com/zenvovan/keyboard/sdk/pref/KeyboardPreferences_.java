/*
 * Reads and writes the keyboard settings through the AndroidAnnotations shared-preferences
 * helpers, backed by one private SharedPreferences file. Each read accessor returns a typed field
 * bound to a key and a default value. edit() returns an editor over the same file, and its
 * accessors name the same keys. The key strings are the only link between reads and writes, so a
 * key renamed on one side silently splits the data.
 */
package com.zenvovan.keyboard.sdk.pref;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import org.androidannotations.api.sharedpreferences.BooleanPrefField;
import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.IntPrefEditorField;
import org.androidannotations.api.sharedpreferences.IntPrefField;
import org.androidannotations.api.sharedpreferences.LongPrefEditorField;
import org.androidannotations.api.sharedpreferences.LongPrefField;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;

public final class KeyboardPreferences_ extends SharedPreferencesHelper {

    public KeyboardPreferences_(Context context) {
        // The file name is fixed, so every instance created from the same application shares one
        // stored set of values.
        super(context.getSharedPreferences("KeyboardPreferences", Context.MODE_PRIVATE));
    }

    public KeyboardPreferencesEditor_ edit() {
        // The editor wraps the same SharedPreferences object, so its writes land in the file the
        // read accessors use.
        return new KeyboardPreferencesEditor_(getSharedPreferences());
    }

    public BooleanPrefField isTermOfUseAgreed() {
        return booleanField("isTermOfUseAgreed", false);
    }

    public LongPrefField latestCustomDicUpdateEpoch() {
        // The default is 1, not 0, so a read before any write returns 1.
        return longField("latestCustomDicUpdateEpoch", 1);
    }

    public LongPrefField maxCustomDictionaryId() {
        return longField("maxCustomDictionaryId", 0);
    }

    public IntPrefField suggestAgreeStatus() {
        return intField("suggestAgreeStatus", 0);
    }

    public IntPrefField tutorialStep() {
        return intField("tutorialStep", 0);
    }

    public IntPrefField tutorialStepDetail() {
        return intField("tutorialStepDetail", 0);
    }

    /**
     * Each key string here must match its read accessor above exactly; otherwise a write is stored
     * under a key that nothing reads.
     */
    public static final class KeyboardPreferencesEditor_ extends EditorHelper<KeyboardPreferencesEditor_> {

        public KeyboardPreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditorField<KeyboardPreferencesEditor_> isTermOfUseAgreed() {
            return booleanField("isTermOfUseAgreed");
        }

        public LongPrefEditorField<KeyboardPreferencesEditor_> latestCustomDicUpdateEpoch() {
            return longField("latestCustomDicUpdateEpoch");
        }

        public LongPrefEditorField<KeyboardPreferencesEditor_> maxCustomDictionaryId() {
            return longField("maxCustomDictionaryId");
        }

        public IntPrefEditorField<KeyboardPreferencesEditor_> suggestAgreeStatus() {
            return intField("suggestAgreeStatus");
        }

        public IntPrefEditorField<KeyboardPreferencesEditor_> tutorialStep() {
            return intField("tutorialStep");
        }

        public IntPrefEditorField<KeyboardPreferencesEditor_> tutorialStepDetail() {
            return intField("tutorialStepDetail");
        }
    }
}
