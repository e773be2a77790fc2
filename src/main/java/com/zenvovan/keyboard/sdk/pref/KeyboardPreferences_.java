package com.zenvovan.keyboard.sdk.pref;

import android.content.Context;
import android.content.SharedPreferences;

import prefs.BooleanPref;
import prefs.BooleanPrefEditor;
import prefs.IntPref;
import prefs.IntPrefEditor;
import prefs.LongPref;
import prefs.LongPrefEditor;
import prefs.PrefsEditorHelper;
import prefs.PrefsHelper;

public final class KeyboardPreferences_ extends PrefsHelper {

    public KeyboardPreferences_(Context context) {
        // The file name and mode 0 (MODE_PRIVATE) must stay fixed, or values saved earlier are no
        // longer found.
        super(context.getSharedPreferences("KeyboardPreferences", 0));
    }

    /**
     * Each call returns a new editor over the same file.
     */
    public KeyboardPreferencesEditor_ edit() {
        return new KeyboardPreferencesEditor_(getSharedPreferences());
    }

    public BooleanPref isTermOfUseAgreed() {
        return booleanField("isTermOfUseAgreed", false);
    }

    public LongPref latestCustomDicUpdateEpoch() {
        // Defaults to 1, not 0, when nothing has been stored yet.
        return longField("latestCustomDicUpdateEpoch", 1);
    }

    public LongPref maxCustomDictionaryId() {
        return longField("maxCustomDictionaryId", 0);
    }

    public IntPref suggestAgreeStatus() {
        return intField("suggestAgreeStatus", 0);
    }

    public IntPref tutorialStep() {
        return intField("tutorialStep", 0);
    }

    public IntPref tutorialStepDetail() {
        return intField("tutorialStepDetail", 0);
    }

    /**
     * Keys here must match the reader's keys exactly; a misspelled key writes a value the getters
     * never read.
     */
    public static final class KeyboardPreferencesEditor_ extends PrefsEditorHelper {

        public KeyboardPreferencesEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public BooleanPrefEditor isTermOfUseAgreed() {
            return booleanField("isTermOfUseAgreed");
        }

        public LongPrefEditor latestCustomDicUpdateEpoch() {
            return longField("latestCustomDicUpdateEpoch");
        }

        public LongPrefEditor maxCustomDictionaryId() {
            return longField("maxCustomDictionaryId");
        }

        public IntPrefEditor suggestAgreeStatus() {
            return intField("suggestAgreeStatus");
        }

        public IntPrefEditor tutorialStep() {
            return intField("tutorialStep");
        }

        public IntPrefEditor tutorialStepDetail() {
            return intField("tutorialStepDetail");
        }
    }
}
