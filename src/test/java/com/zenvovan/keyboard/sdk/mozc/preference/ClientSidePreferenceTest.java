/*
 * Checks how keyboard settings are read per orientation from the default shared preferences.
 * getEnum maps a stored string to a KeyboardLayout, with a default for an absent key and a second
 * value for the FIVE_KEYS case. ClientSidePreference reads the portrait keys for landscape until
 * the use-portrait flag is stored as false. The layout change listener writes the key that
 * ClientSidePreference reads. Robolectric starts each test with fresh application storage, so
 * every test begins with no stored values.
 */
package com.zenvovan.keyboard.sdk.mozc.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.zenvovan.keyboard.sdk.mozc.preference.ClientSidePreference.KeyboardLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClientSidePreferenceTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

  @Test
  public void getEnumFallsBackAsItIsTold() {
    String key = "pref_portrait_keyboard_layout_key";
    // With nothing stored, the default argument TWELVE_KEYS comes back.
    assertEquals(KeyboardLayout.TWELVE_KEYS, getLayout(key));
    preferences.edit().putString(key, "FIVE_KEYS").commit();
    // Storing FIVE_KEYS gives the second enum argument, GODAN, and not the default.
    assertEquals(KeyboardLayout.GODAN, getLayout(key));
    preferences.edit().putString(key, "QWERTY").commit();
    // A stored name that matches a constant comes back as that constant.
    assertEquals(KeyboardLayout.QWERTY, getLayout(key));
  }

  @Test
  public void eachOrientationReadsItsOwnKeys() {
    // commit() writes synchronously, so the ClientSidePreference objects built next see every
    // value.
    preferences.edit()
        .putString("pref_portrait_keyboard_layout_key", "QWERTY")
        .putBoolean("pref_portrait_qwerty_layout_for_alphabet_key", true)
        .putInt("pref_portrait_flick_sensitivity_key", 3)
        .putString("pref_landscape_keyboard_layout_key", "GODAN")
        .putInt("pref_landscape_flick_sensitivity_key", -2)
        .commit();
    // Landscape follows portrait until that is turned off.
    ClientSidePreference landscape = landscape();
    // Landscape keys hold GODAN and -2, yet portrait's QWERTY and 3 come back, because the
    // use-portrait flag is absent and so is taken as on.
    assertEquals(KeyboardLayout.QWERTY, landscape.getKeyboardLayout());
    assertEquals(3, landscape.getFlickSensitivity());

    preferences.edit()
        .putBoolean("pref_use_portrait_keyboard_settings_for_landscape_key", false).commit();
    landscape = landscape();
    assertEquals(KeyboardLayout.GODAN, landscape.getKeyboardLayout());
    assertEquals(-2, landscape.getFlickSensitivity());
    // The landscape qwerty-for-alphabet key was never set, so it reads false while portrait's
    // reads true.
    assertFalse(landscape.isQwertyLayoutForAlphabet());
    ClientSidePreference portrait = new ClientSidePreference(preferences, context.getResources(),
        Configuration.ORIENTATION_PORTRAIT);
    // Turning off the use-portrait flag changes nothing for portrait, which always reads its own
    // keys.
    assertEquals(KeyboardLayout.QWERTY, portrait.getKeyboardLayout());
    assertEquals(3, portrait.getFlickSensitivity());
    assertTrue(portrait.isQwertyLayoutForAlphabet());
  }

  @Test
  public void layoutChangeListenerStoresTheLayoutWhereItIsRead() {
    PreferenceManager manager = new PreferenceManager(context);
    // Adding the preference to a screen from a PreferenceManager gives it that manager's default
    // shared preferences, the store this test reads.
    PreferenceScreen screen = manager.createPreferenceScreen(context);
    Preference layoutPreference = new Preference(context);
    layoutPreference.setKey("pref_portrait_keyboard_layout_key");
    screen.addPreference(layoutPreference);

    // The enum constant itself is passed as the new value. Returning true lets the change through,
    // and the read below shows the listener also stored it.
    assertTrue(new PreferenceUtil.CurrentKeyboardLayoutPreferenceChangeListener()
        .onPreferenceChange(layoutPreference, KeyboardLayout.GODAN));
    assertEquals(KeyboardLayout.GODAN, new ClientSidePreference(preferences,
        context.getResources(), Configuration.ORIENTATION_PORTRAIT).getKeyboardLayout());
  }

  /**
   * Default TWELVE_KEYS and the second value GODAN are the pair whose use the first test checks.
   */
  private KeyboardLayout getLayout(String key) {
    return PreferenceUtil.getEnum(preferences, key, KeyboardLayout.class, KeyboardLayout.TWELVE_KEYS,
        KeyboardLayout.GODAN);
  }

  private ClientSidePreference landscape() {
    return new ClientSidePreference(preferences, context.getResources(),
        Configuration.ORIENTATION_LANDSCAPE);
  }
}
