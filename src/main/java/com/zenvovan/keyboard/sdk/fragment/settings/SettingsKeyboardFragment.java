/*
 * Runs the keyboard settings screen. It keeps the summaries of the portrait and landscape
 * input-style and layout-adjustment lists readable, and it hides the six landscape-only
 * preferences while the portrait settings are reused for landscape. onCreatePreferencesFix sets
 * the initial visibility and all four summaries, and onSharedPreferenceChanged repeats the
 * matching update when one of those keys changes. The fragment listens to shared preferences only
 * between onResume and onPause, and shows the action bar's up arrow for the same span.
 */
package com.zenvovan.keyboard.sdk.fragment.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.zenvovan.keyboard.sdk.R;

import java.util.Objects;

public final class SettingsKeyboardFragment extends SettingsFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override
    public void onResume() {
        super.onResume();

        // Registered after super.onResume and removed in onPause, so updates reach this fragment
        // only while it is resumed.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            final ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                // Shows the up arrow while this screen is resumed; onPause turns it off again.
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    public void onPause() {
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            final ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(false);
            }
        }
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

        super.onPause();
    }

    @Override
    public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
        super.onCreatePreferencesFix(savedInstanceState, rootKey);

        // When the key has never been written the flag defaults to true, so the landscape
        // preferences start out hidden.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        updateLandscapeVisibility(
                prefs.getBoolean(
                        "pref_use_portrait_keyboard_settings_for_landscape_key", true));

        // Each summary is set once here so it is correct before any change notification arrives.
        updateInputStyleSummary((ListPreference)findPreference("pref_portrait_input_style_key"));
        updateInputStyleSummary((ListPreference)findPreference("pref_landscape_input_style_key"));

        updateLayoutAdjustmentSummary((ListPreference)findPreference("pref_portrait_layout_adjustment_key"));
        updateLayoutAdjustmentSummary((ListPreference)findPreference("pref_landscape_layout_adjustment_key"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        // Adds a vertical divider between the rows of the preference list.
        getListView().addItemDecoration(decoration);
    }

    /**
     * Maps the stored value to its display string by comparing it with three resource values. A
     * null preference gives a null value that matches nothing, and any other value keeps the
     * current summary.
     */
    private void updateInputStyleSummary(final ListPreference listPreference) {
        final String value = (listPreference == null) ? null : listPreference.getValue();
        if (Objects.equals(value, getString(R.string.input_style_setting_entry_values_toggle))) {
            listPreference.setSummary(getString(R.string.pref_input_style_setting_entry_toggle));
        } else if (Objects.equals(value, getString(R.string.input_style_setting_entry_values_flick))) {
            listPreference.setSummary(getString(R.string.pref_input_style_setting_entry_flick));
        } else if (Objects.equals(value, getString(R.string.input_style_setting_entry_values_toggle_flick))) {
            listPreference.setSummary(getString(R.string.pref_input_style_setting_entry_toggle_and_flick));
        }
    }

    /**
     * Follows the same pattern as the input style summary, for the fill, right and left layout
     * adjustment values.
     */
    private void updateLayoutAdjustmentSummary(final ListPreference listPreference) {
        final String value = (listPreference == null) ? null : listPreference.getValue();
        if (Objects.equals(value, getString(R.string.layout_adjustment_values_fill))) {
            listPreference.setSummary(getString(R.string.pref_layout_adjustment_entry_fill));
        } else if (Objects.equals(value, getString(R.string.layout_adjustment_values_right))) {
            listPreference.setSummary(getString(R.string.pref_layout_adjustment_entry_right));
        } else if (Objects.equals(value, getString(R.string.layout_adjustment_values_left))) {
            listPreference.setSummary(getString(R.string.pref_layout_adjustment_entry_left));
        }
    }

    /**
     * Each of the six landscape preferences is shown only when the portrait settings are not
     * reused: true hides them all, false shows them all. Keys missing from the screen are skipped.
     */
    private void updateLandscapeVisibility(final boolean usePortraitSettings) {
        final Preference landscapeKeyboardLayout =
                findPreference("pref_landscape_keyboard_layout_key");
        if (landscapeKeyboardLayout != null) {
            landscapeKeyboardLayout.setVisible(!usePortraitSettings);
        }

        final Preference landscapeInputStyle =
                findPreference("pref_landscape_input_style_key");
        if (landscapeInputStyle != null) {
            landscapeInputStyle.setVisible(!usePortraitSettings);
        }

        final Preference landscapeQwertyLayoutForAlphabet =
                findPreference("pref_landscape_qwerty_layout_for_alphabet_key");
        if (landscapeQwertyLayoutForAlphabet != null) {
            landscapeQwertyLayoutForAlphabet.setVisible(!usePortraitSettings);
        }

        final Preference landscapeFlickSensitivity =
                findPreference("pref_landscape_flick_sensitivity_key");
        if (landscapeFlickSensitivity != null) {
            landscapeFlickSensitivity.setVisible(!usePortraitSettings);
        }

        final Preference landscapeLayoutAdjustment =
                findPreference("pref_landscape_layout_adjustment_key");
        if (landscapeLayoutAdjustment != null) {
            landscapeLayoutAdjustment.setVisible(!usePortraitSettings);
        }

        final Preference landscapeKeyboardHeightRatio =
                findPreference("pref_landscape_keyboard_height_ratio_key");
        if (landscapeKeyboardHeightRatio != null) {
            landscapeKeyboardHeightRatio.setVisible(!usePortraitSettings);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A null key is ignored, because switching on a null String would throw
        // NullPointerException.
        if (key == null) {
            return;
        }
        switch (key) {
            case "pref_use_portrait_keyboard_settings_for_landscape_key":
                // A null SharedPreferences counts as true and hides the landscape preferences.
                // Otherwise the stored flag decides, defaulting to true.
                updateLandscapeVisibility(sharedPreferences == null || sharedPreferences.getBoolean(key, true));
                break;
            // Each list key refreshes only its own summary, so a change to the portrait input
            // style leaves the landscape summary as it was.
            case "pref_landscape_input_style_key":
                updateInputStyleSummary((ListPreference)findPreference("pref_landscape_input_style_key"));
                break;
            case "pref_portrait_input_style_key":
                updateInputStyleSummary((ListPreference)findPreference("pref_portrait_input_style_key"));
                break;
            case "pref_portrait_layout_adjustment_key":
                updateLayoutAdjustmentSummary((ListPreference)findPreference("pref_portrait_layout_adjustment_key"));
                break;
            case "pref_landscape_layout_adjustment_key":
                updateLayoutAdjustmentSummary((ListPreference)findPreference("pref_landscape_layout_adjustment_key"));
                break;
            // Other keys on this screen need no UI update.
            default:
                break;
        }
    }

}
