/*
 * Reads one orientation's keyboard settings from shared preferences once, at construction, and
 * keeps them as immutable values. The constructor picks a key prefix from the orientation and the
 * portrait-for-landscape switch. It then reads every orientation-specific setting under that
 * prefix, falling back to fixed defaults for keys that are unset. The popup feedback setting has
 * no prefix and is shared by both orientations. A new instance is needed to see later changes to
 * the preferences.
 */
package com.zenvovan.keyboard.sdk.mozc.preference;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

/**
 * The keyboard settings of one orientation, read from the default shared preferences. In landscape
 * the portrait settings apply while "use portrait keyboard settings for landscape" is on (the
 * default).
 */
public class ClientSidePreference {

  /** Stored under the layout keys by {@link Enum#name()}. */
  public enum KeyboardLayout {
    TWELVE_KEYS,
    QWERTY,
    GODAN,
  }

  /** Stored under the input style keys by {@link Enum#name()}. */
  public enum InputStyle {
    TOGGLE,
    FLICK,
    TOGGLE_FLICK,
  }

  /**
   * Read with a default of true, so landscape uses the portrait keys until this is stored as
   * false.
   */
  static final String PREF_USE_PORTRAIT_KEYBOARD_SETTINGS_FOR_LANDSCAPE_KEY =
      "pref_use_portrait_keyboard_settings_for_landscape_key";
  static final String PREF_POPUP_FEEDBACK_KEY = "pref_popup_feedback_key";

  private final KeyboardLayout keyboardLayout;
  private final InputStyle inputStyle;
  private final boolean qwertyLayoutForAlphabet;
  private final int flickSensitivity;
  private final int keyboardHeightRatio;
  private final boolean popupFeedbackEnabled;

  /**
   * @param orientation {@link Configuration#ORIENTATION_PORTRAIT} or
   *     {@link Configuration#ORIENTATION_LANDSCAPE}
   */
  public ClientSidePreference(SharedPreferences sharedPreferences, Resources resources,
      int orientation) {
    // Only landscape with the switch off reads the landscape keys; landscape with the switch on
    // reads, for example, "pref_portrait_keyboard_layout_key".
    String prefix = orientation == Configuration.ORIENTATION_LANDSCAPE
        && !sharedPreferences.getBoolean(PREF_USE_PORTRAIT_KEYBOARD_SETTINGS_FOR_LANDSCAPE_KEY, true)
        ? "pref_landscape_" : "pref_portrait_";
    // Both an unset key and an unrecognised name give twelve keys.
    keyboardLayout = PreferenceUtil.getEnum(sharedPreferences, prefix + "keyboard_layout_key",
        KeyboardLayout.class, KeyboardLayout.TWELVE_KEYS, KeyboardLayout.TWELVE_KEYS);
    inputStyle = PreferenceUtil.getEnum(sharedPreferences, prefix + "input_style_key",
        InputStyle.class, InputStyle.TOGGLE_FLICK, InputStyle.TOGGLE_FLICK);
    qwertyLayoutForAlphabet =
        sharedPreferences.getBoolean(prefix + "qwerty_layout_for_alphabet_key", false);
    // 0 when unset.
    flickSensitivity = sharedPreferences.getInt(prefix + "flick_sensitivity_key", 0);
    // 100 when unset, that is, the normal height.
    keyboardHeightRatio = sharedPreferences.getInt(prefix + "keyboard_height_ratio_key", 100);
    popupFeedbackEnabled = sharedPreferences.getBoolean(PREF_POPUP_FEEDBACK_KEY, true);
  }

  public KeyboardLayout getKeyboardLayout() {
    return keyboardLayout;
  }

  public InputStyle getInputStyle() {
    return inputStyle;
  }

  public boolean isQwertyLayoutForAlphabet() {
    return qwertyLayoutForAlphabet;
  }

  public int getFlickSensitivity() {
    return flickSensitivity;
  }

  /** In percent of the normal keyboard height. */
  public int getKeyboardHeightRatio() {
    return keyboardHeightRatio;
  }

  public boolean isPopupFeedbackEnabled() {
    return popupFeedbackEnabled;
  }
}
