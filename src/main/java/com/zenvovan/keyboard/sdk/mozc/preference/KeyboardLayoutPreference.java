/*
 * A list setting for one orientation's keyboard layout; it adds nothing to ListPreference beyond
 * the type PreferenceUtil looks for.
 */
package com.zenvovan.keyboard.sdk.mozc.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

/**
 * Chooses the keyboard layout of one orientation. Its values are the names of
 * {@link ClientSidePreference.KeyboardLayout}, stored under its key by
 * {@link PreferenceUtil.CurrentKeyboardLayoutPreferenceChangeListener}.
 */
public class KeyboardLayoutPreference extends ListPreference {

  public KeyboardLayoutPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
