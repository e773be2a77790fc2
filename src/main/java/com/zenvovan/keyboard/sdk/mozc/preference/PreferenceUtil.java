/*
 * Preference helpers for the keyboard settings: reading enum settings stored by name, and keeping
 * the layout list preferences in step with what is stored. ClientSidePreference and
 * initializeSpecialPreferences both use getEnum, so the screen shows the same layout the keyboard
 * uses for any stored value. The change listener writes the picked name back under the
 * preference's own key.
 */
package com.zenvovan.keyboard.sdk.mozc.preference;

import android.content.SharedPreferences;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.zenvovan.keyboard.sdk.mozc.preference.ClientSidePreference.KeyboardLayout;

/**
 * Helpers for the keyboard preferences.
 */
public class PreferenceUtil {

  /**
   * Only static members; no instances are made.
   */
  private PreferenceUtil() {
  }

  /**
   * The enum constant stored by name under {@code key}: {@code defaultValue} when nothing is
   * stored, {@code conversionRecoveryValue} when the stored name is no constant of {@code type}.
   */
  public static <T extends Enum<T>> T getEnum(SharedPreferences sharedPreferences, String key,
      Class<T> type, T defaultValue, T conversionRecoveryValue) {
    String name = sharedPreferences.getString(key, null);
    if (name == null) {
      return defaultValue;
    }
    try {
      // "QWERTY" gives KeyboardLayout.QWERTY, while a name in another case such as "qwerty"
      // matches no constant and throws, giving the recovery value.
      return Enum.valueOf(type, name);
    } catch (IllegalArgumentException e) {
      return conversionRecoveryValue;
    }
  }

  /**
   * Shows in each keyboard layout preference of the screen the layout the keyboard uses: the stored
   * one, or {@link KeyboardLayout#TWELVE_KEYS} as {@link ClientSidePreference} reads it when none or
   * an unknown one is stored.
   */
  public static void initializeSpecialPreferences(PreferenceManager preferenceManager) {
    // Both orientation keys are tried whether or not this screen shows both.
    for (String key : new String[] {
        "pref_portrait_keyboard_layout_key", "pref_landscape_keyboard_layout_key"}) {
      Preference preference = preferenceManager.findPreference(key);
      // instanceof is false for null too, so a key with no preference on this screen is skipped.
      if (preference instanceof KeyboardLayoutPreference) {
        ((KeyboardLayoutPreference) preference).setValue(getEnum(
            preferenceManager.getSharedPreferences(), key, KeyboardLayout.class,
            KeyboardLayout.TWELVE_KEYS, KeyboardLayout.TWELVE_KEYS).name());
      }
    }
  }

  /**
   * Stores the chosen keyboard layout's name under the changed preference's key (the portrait or
   * landscape layout key), where {@link ClientSidePreference} reads it.
   */
  public static class CurrentKeyboardLayoutPreferenceChangeListener
      implements Preference.OnPreferenceChangeListener {

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
      SharedPreferences sharedPreferences = preference.getSharedPreferences();
      if (sharedPreferences != null) {
        // apply writes in the background; a null value is stored as the string "null", which
        // getEnum later reads as an unknown name.
        sharedPreferences.edit().putString(preference.getKey(), String.valueOf(newValue)).apply();
      }
      // Returning true lets the preference accept the new value.
      return true;
    }
  }
}
