/*
 * Shows the dictionary settings screen and wires three kinds of behaviour onto its preferences.
 * The user dictionary tool row starts UserDictionaryToolActivity. The personalization list shows a
 * summary derived from its stored value, refreshed by a shared-preference listener that is
 * registered only between onResume and onPause. Some preferences open custom dialog fragments.
 * Actions are logged through KeyboardSDK.actionLog whenever getKeyboardSDK returns an instance.
 */
package com.zenvovan.keyboard.sdk.fragment.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.zenvovan.keyboard.sdk.KeyboardSDK;
import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.activity.UserDictionaryToolActivity;
import com.zenvovan.keyboard.sdk.fragment.settings.dialog.AnytypeMultiSelectListDialog;
import com.zenvovan.keyboard.sdk.fragment.settings.dialog.ClearConversionHistoryDialog;
import com.zenvovan.keyboard.sdk.fragment.settings.dialog.ClearSymbolHistoryDialog;
import com.zenvovan.keyboard.sdk.fragment.settings.preference.MultiSelectListPreference;

import java.util.Objects;

/**
 * Settings Dictionary Fragment
 */
public final class SettingsDictionaryFragment extends SettingsFragment
    implements SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * A key missing from the screen makes findPreference return null, and both branches below
   * tolerate that.
   */
  private void bindPreferences() {
    Preference userDictionaryTool = this.findPreference("pref_dictionary_user_dictionary_tool_key");
    if (userDictionaryTool != null) {
      // Returning true marks the click as handled.
      userDictionaryTool.setOnPreferenceClickListener(preference -> {
        KeyboardSDK keyboardSDK = getKeyboardSDK();
        if (keyboardSDK != null) {
          keyboardSDK.actionLog("pref_dictionary_user_dictionary_tool");
        }
        Intent intent = new Intent(getContext(), UserDictionaryToolActivity.class);
        Context context = SettingsDictionaryFragment.this.getContext();
        if (context != null) {
          context.startActivity(intent);
        }
        return true;
      });
    }
    ListPreference personalizationPreference = (ListPreference) this.findPreference("pref_dictionary_personalization_key");
    // Sets the initial summary, since the listener only reports later changes.
    this.updatePersonalizationSummary(personalizationPreference);
  }

  /**
   * Maps the stored value to its display entry; for example, the value string
   * pref_dictionary_personalization_values_read_only gives the read-only entry text. A null
   * preference gives a null value that equals none of the three strings, so nothing is
   * dereferenced, and an unknown value leaves the summary unchanged.
   */
  private void updatePersonalizationSummary(ListPreference personalizationPreference) {
    String value = personalizationPreference == null ? null : personalizationPreference.getValue();
    if (Objects.equals(value, this.getString(R.string.pref_dictionary_personalization_values_default_history))) {
      personalizationPreference.setSummary(this.getString(R.string.pref_dictionary_personalization_entry_enabled));
    } else if (Objects.equals(value, this.getString(R.string.pref_dictionary_personalization_values_read_only))) {
      personalizationPreference.setSummary(this.getString(R.string.pref_dictionary_personalization_entry_readonly));
    } else if (Objects.equals(value, this.getString(R.string.pref_dictionary_personalization_values_no_history))) {
      personalizationPreference.setSummary(this.getString(R.string.pref_dictionary_personalization_entry_disabled));
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    DividerItemDecoration dividerDecoration = new DividerItemDecoration(this.getContext(), DividerItemDecoration.VERTICAL);
    this.getListView().addItemDecoration(dividerDecoration);
  }

  @Override
  public void onCreatePreferencesFix(Bundle savedInstanceState, String rootKey) {
    super.onCreatePreferencesFix(savedInstanceState, rootKey);

    this.bindPreferences();
  }

  @Override
  public void onDisplayPreferenceDialog(Preference preference) {
    // Only MultiSelectListPreference and the two clear-history keys get a custom dialog, and any
    // other preference falls through to the superclass handling.
    PreferenceDialogFragmentCompat dialog = null;
    if (preference instanceof MultiSelectListPreference) {
      MultiSelectListPreference multiSelectListPreference = (MultiSelectListPreference) preference;

      dialog = AnytypeMultiSelectListDialog.Companion.newInstance(multiSelectListPreference);
    } else if (Objects.equals(preference.getKey(), "pref_clear_conversion_history")) {
      KeyboardSDK keyboardSDK = this.getKeyboardSDK();
      if (keyboardSDK != null) {
        keyboardSDK.actionLog("main_setting_history_clear_conversion");
      }
      // Both clear-history dialogs receive only the preference key, and the action is logged
      // before the dialog exists, even if the user later cancels it.
      dialog = ClearConversionHistoryDialog.Companion.newInstance(preference.getKey());
    } else if (Objects.equals(preference.getKey(), "pref_clear_symbol_history")) {
      KeyboardSDK keyboardSDK = this.getKeyboardSDK();
      if (keyboardSDK != null) {
        keyboardSDK.actionLog("main_setting_history_clear_symbol");
      }
      dialog = ClearSymbolHistoryDialog.Companion.newInstance(preference.getKey());
    }
    if (dialog != null) {
      // PreferenceDialogFragmentCompat finds its preference through the target fragment, so this
      // fragment must be set as the target before the dialog is shown.
      dialog.setTargetFragment(this, 0);
      FragmentManager manager = this.getFragmentManager();
      // Throws NullPointerException instead of showing the dialog when the fragment has no
      // manager.
      Objects.requireNonNull(manager);
      dialog.show(manager, dialog.getClass().getName());
    } else {
      super.onDisplayPreferenceDialog(preference);
    }
  }

  @Override
  public void onPause() {
    AppCompatActivity activity = (AppCompatActivity) this.getActivity();
    if (activity != null) {
      ActionBar actionBar = activity.getSupportActionBar();
      if (actionBar != null) {
        // Hides the up arrow again, which onResume shows.
        actionBar.setDisplayHomeAsUpEnabled(false);
      }
    }
    // Pairs with the registration in onResume so that the listener is active only while the screen
    // is resumed.
    SharedPreferences preferences = this.getPreferenceScreen().getSharedPreferences();
    preferences.unregisterOnSharedPreferenceChangeListener(this);

    super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
    SharedPreferences preferences = this.getPreferenceScreen().getSharedPreferences();
    preferences.registerOnSharedPreferenceChangeListener(this);
    AppCompatActivity activity = (AppCompatActivity) this.getActivity();
    if (activity != null) {
      ActionBar actionBar = activity.getSupportActionBar();
      if (actionBar != null) {
        actionBar.setDisplayHomeAsUpEnabled(true);
      }
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    if (Objects.equals(key, "pref_dictionary_personalization_key")) {
      // The preference is looked up again on each change rather than held in a field, and every
      // other key is ignored.
      this.updatePersonalizationSummary((ListPreference) this.findPreference("pref_dictionary_personalization_key"));
    }
  }
}
