/*
 * Acts as the top settings page, whose three entries open the keyboard, dictionary and input
 * support pages. Each click goes through a public static forward method to a private handler,
 * which calls showNextPreferencePage with the page constant and fragment class. The dictionary and
 * input support handlers write an action log entry first. The click listeners are attached once,
 * right after the superclass step in onCreatePreferencesFix.
 */
package com.zenvovan.keyboard.sdk.fragment.settings;

import android.os.Bundle;

import androidx.preference.Preference;

import com.zenvovan.keyboard.sdk.KeyboardSDK;
import com.zenvovan.keyboard.sdk.mozc.preference.PreferencePage;

public final class SettingsMainFragment extends SettingsFragment {

    /**
     * Each of the three keys gets an anonymous listener. A key that findPreference cannot find is
     * skipped, and that entry gets no click handling.
     */
    private void setupPreferenceClickListeners() {
        final Preference keyboardPreference = findPreference("pref_keyboard");
        if (keyboardPreference != null) {
            keyboardPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    return SettingsMainFragment.forwardKeyboardClick(SettingsMainFragment.this, preference);
                }
            });
        }
        final Preference dictionaryPreference = findPreference("pref_dictionary");
        if (dictionaryPreference != null) {
            dictionaryPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    return SettingsMainFragment.forwardDictionaryClick(SettingsMainFragment.this, preference);
                }
            });
        }
        final Preference inputSupportPreference = findPreference("pref_input_support");
        if (inputSupportPreference != null) {
            inputSupportPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    return SettingsMainFragment.forwardInputSupportClick(SettingsMainFragment.this, preference);
                }
            });
        }
    }

    @Override
    public void onCreatePreferencesFix(final Bundle savedInstanceState, final String rootKey) {
        super.onCreatePreferencesFix(savedInstanceState, rootKey);
        setupPreferenceClickListeners();
    }

    private static boolean openKeyboardSettings(
            final SettingsMainFragment fragment, final Preference preference) {
        // Unlike the other two handlers, this one writes no action log entry.
        fragment.showNextPreferencePage(PreferencePage.SDK_KEYBOARD, SettingsKeyboardFragment.class);
        // Returning true reports the click as handled.
        return true;
    }

    private static boolean openDictionarySettings(
            final SettingsMainFragment fragment, final Preference preference) {
        final KeyboardSDK keyboardSDK = fragment.getKeyboardSDK();
        // Logging is skipped when no KeyboardSDK is available, but navigation still happens.
        if (keyboardSDK != null) {
            keyboardSDK.actionLog("main_setting_dictionary");
        }
        fragment.showNextPreferencePage(PreferencePage.SDK_DICTIONARY, SettingsDictionaryFragment.class);
        return true;
    }

    /**
     * Follows the same sequence as the dictionary handler, with its own log tag and page.
     */
    private static boolean openInputSupportSettings(
            final SettingsMainFragment fragment, final Preference preference) {
        final KeyboardSDK keyboardSDK = fragment.getKeyboardSDK();
        if (keyboardSDK != null) {
            keyboardSDK.actionLog("main_setting_input_support");
        }
        fragment.showNextPreferencePage(PreferencePage.SDK_INPUT_SUPPORT, SettingsInputSupportFragment.class);
        return true;
    }

    /**
     * Public so that MainPreferenceClickListener can route kind 0 here; kind 1 and all other
     * values reach the two forwarders below.
     */
    public static boolean forwardKeyboardClick(
            final SettingsMainFragment fragment, final Preference preference) {
        return openKeyboardSettings(fragment, preference);
    }

    /**
     * Reached from the anonymous listener above and from MainPreferenceClickListener with kind 1.
     */
    public static boolean forwardDictionaryClick(
            final SettingsMainFragment fragment, final Preference preference) {
        return openDictionarySettings(fragment, preference);
    }

    public static boolean forwardInputSupportClick(
            final SettingsMainFragment fragment, final Preference preference) {
        return openInputSupportSettings(fragment, preference);
    }
}
