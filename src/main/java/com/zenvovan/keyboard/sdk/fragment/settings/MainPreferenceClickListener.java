/*
 * Routes a preference click to one of SettingsMainFragment's three public forward methods, picked
 * by kind, and passes along the stored fragment and the clicked preference.
 */
package com.zenvovan.keyboard.sdk.fragment.settings;

import androidx.preference.Preference;

public final class MainPreferenceClickListener implements Preference.OnPreferenceClickListener {
    public final int kind;
    public final SettingsMainFragment fragment;

    public MainPreferenceClickListener(final SettingsMainFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final boolean onPreferenceClick(final Preference preference) {
        if (kind == 0) {
            return SettingsMainFragment.forwardKeyboardClick(fragment, preference);
        } else {
            if (kind == 1) {
                return SettingsMainFragment.forwardDictionaryClick(fragment, preference);
            } else {
                // Any kind other than 0 or 1, negatives included, opens the input support page.
                // The forward method's result is returned as the click-handled flag.
                return SettingsMainFragment.forwardInputSupportClick(fragment, preference);
            }
        }
    }
}
