/*
 * Drives the input support settings screen. It shows the chosen emoji provider as a readable
 * summary, pushes the animation toggle to AdManager and logs the change, and opens a custom dialog
 * for multi-select list preferences. The summary is set once in onCreatePreferencesFix and
 * refreshed from onSharedPreferenceChanged. That listener is registered in onResume and removed in
 * onPause, so refreshes happen only while the screen is resumed, the same span in which the action
 * bar's up arrow is shown.
 */
package com.zenvovan.keyboard.sdk.fragment.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.zenvovan.keyboard.sdk.KeyboardSDK;
import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.fragment.settings.dialog.AnytypeMultiSelectListDialog;
import com.zenvovan.keyboard.sdk.fragment.settings.preference.MultiSelectListPreference;
import com.norbemex.sdk.AdManager;

import java.util.Objects;

public final class SettingsInputSupportFragment extends SettingsFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause. Without either side the fragment would miss
        // updates or keep a stale listener registered.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            final ActionBar actionBar = activity.getSupportActionBar();
            if (actionBar != null) {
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

        final Preference animationPreference = findPreference("pref_use_animation_key");
        if (animationPreference != null) {
            // The lambda defers to the public static forwarder, so the change reaches
            // handleAnimationPreferenceChange with this fragment.
            animationPreference.setOnPreferenceChangeListener((preference, newValue) -> forwardAnimationPreferenceChange(this, preference, newValue));
        }

        updateEmojiProviderSummary((ListPreference)findPreference("pref_emoji_provider_type"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final DividerItemDecoration decoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        getListView().addItemDecoration(decoration);
    }

    /**
     * A null preference gives a null value, which matches none of the four resource strings, so
     * nothing is dereferenced. A stored value outside the four leaves the existing summary
     * untouched.
     */
    private void updateEmojiProviderSummary(final ListPreference listPreference) {
        final String value = (listPreference == null) ? null : listPreference.getValue();
        if (Objects.equals(value, getString(R.string.pref_emoji_provider_type_values_unicode))) {
            listPreference.setSummary(getString(R.string.pref_emoji_provider_type_unicode));
        } else if (Objects.equals(value, getString(R.string.pref_emoji_provider_type_values_docomo))) {
            listPreference.setSummary(getString(R.string.pref_emoji_provider_type_docomo));
        } else if (Objects.equals(value, getString(R.string.pref_emoji_provider_type_values_kddi))) {
            listPreference.setSummary(getString(R.string.pref_emoji_provider_type_kddi));
        } else if (Objects.equals(value, getString(R.string.pref_emoji_provider_type_values_softbank))) {
            listPreference.setSummary(getString(R.string.pref_emoji_provider_type_softbank));
        }
    }

    private static boolean handleAnimationPreferenceChange(
            final SettingsInputSupportFragment fragment, final Preference preference, final Object newValue) {
        // newValue is cast to Boolean, so this handler suits only a two-state preference. Any
        // other value type throws ClassCastException.
        AdManager.INSTANCE.setAnimationEnable((Boolean) newValue);

        final KeyboardSDK keyboardSDK = fragment.getKeyboardSDK();
        if (keyboardSDK != null) {
            // Logs the key, two underscores and the new value, for example
            // "pref_use_animation_key__true" when the toggle is switched on. Nothing is logged
            // when no KeyboardSDK is available.
            keyboardSDK.actionLog(preference.getKey() + "__" + newValue);
        }

        // Returning true lets the preference store the new value.
        return true;
    }

    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        AnytypeMultiSelectListDialog multiSelectListDialogFragment = null;
        // Only MultiSelectListPreference gets the custom dialog. Every other type falls through to
        // the default dialog handling in super.
        if (preference instanceof MultiSelectListPreference) {
            final MultiSelectListPreference multiSelectListPreference =
                    (MultiSelectListPreference) preference;
            multiSelectListDialogFragment =
                    AnytypeMultiSelectListDialog.Companion.newInstance(multiSelectListPreference);
        }
        if (multiSelectListDialogFragment == null) {
            super.onDisplayPreferenceDialog(preference);
            return;
        }
        // Sets this fragment as the dialog's target so the dialog can reach back to it. The dialog
        // is shown with its class name as the fragment tag.
        multiSelectListDialogFragment.setTargetFragment(this, 0);
        //noinspection ConstantConditions
        multiSelectListDialogFragment.show(getFragmentManager(),
                AnytypeMultiSelectListDialog.class.getName());
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the emoji provider key is handled; other keys change nothing here.
        if (Objects.equals(key, "pref_emoji_provider_type")) {
            updateEmojiProviderSummary((ListPreference)findPreference("pref_emoji_provider_type"));
        }
    }
    /**
     * Public static entry point that wraps the private handler; the animation preference listener
     * set up above calls it.
     */
    public static boolean forwardAnimationPreferenceChange(
            final SettingsInputSupportFragment fragment, final Preference preference, final Object newValue) {
        return handleAnimationPreferenceChange(fragment, preference, newValue);
    }
}
