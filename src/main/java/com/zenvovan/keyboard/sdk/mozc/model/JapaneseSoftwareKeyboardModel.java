/*
 * Turns the keyboard settings and the current input mode into the one keyboard specification to
 * show. The setters store the layout, input style and alphabet QWERTY flag from the settings, and
 * the mode as the user switches it. getKeyboardSpecification reads all four on every call, so a
 * change is seen on the next call without any other step.
 */
package com.zenvovan.keyboard.sdk.mozc.model;

import com.zenvovan.keyboard.sdk.mozc.keyboard.Keyboard.KeyboardSpecification;
import com.zenvovan.keyboard.sdk.mozc.preference.ClientSidePreference.InputStyle;
import com.zenvovan.keyboard.sdk.mozc.preference.ClientSidePreference.KeyboardLayout;

/**
 * Which keyboard shows: the layout and input style from the settings and the current mode (kana,
 * alphabet or number).
 */
public class JapaneseSoftwareKeyboardModel {

  public enum KeyboardMode {
    KANA,
    ALPHABET,
    NUMBER,
  }

  /**
   * These defaults match what ClientSidePreference reads when nothing is stored.
   */
  private KeyboardLayout keyboardLayout = KeyboardLayout.TWELVE_KEYS;
  private InputStyle inputStyle = InputStyle.TOGGLE_FLICK;
  /**
   * Read only for the twelve-key layout in alphabet mode.
   */
  private boolean qwertyLayoutForAlphabet;
  private KeyboardMode keyboardMode = KeyboardMode.KANA;

  public KeyboardMode getKeyboardMode() {
    return keyboardMode;
  }

  public void setKeyboardMode(KeyboardMode keyboardMode) {
    this.keyboardMode = keyboardMode;
  }

  public void setKeyboardLayout(KeyboardLayout keyboardLayout) {
    this.keyboardLayout = keyboardLayout;
  }

  public void setInputStyle(InputStyle inputStyle) {
    this.inputStyle = inputStyle;
  }

  public boolean isQwertyLayoutForAlphabet() {
    return qwertyLayoutForAlphabet;
  }

  public void setQwertyLayoutForAlphabet(boolean qwertyLayoutForAlphabet) {
    this.qwertyLayoutForAlphabet = qwertyLayoutForAlphabet;
  }

  public KeyboardSpecification getKeyboardSpecification() {
    // Number mode ignores layout and style: every layout shows the same number keyboard.
    if (keyboardMode == KeyboardMode.NUMBER) {
      return KeyboardSpecification.QWERTY_ALPHABET_NUMBER;
    }
    boolean kana = keyboardMode == KeyboardMode.KANA;
    switch (keyboardLayout) {
      case QWERTY:
        return kana ? KeyboardSpecification.QWERTY_KANA : KeyboardSpecification.QWERTY_ALPHABET;
      case GODAN:
        // Godan has a kana keyboard of its own; in alphabet mode it falls back to the QWERTY
        // alphabet keyboard.
        return kana ? KeyboardSpecification.GODAN_KANA : KeyboardSpecification.QWERTY_ALPHABET;
      case TWELVE_KEYS:
      default:
        // The QWERTY flag wins over the input style: twelve keys, alphabet mode and the flag on
        // give TWELVE_KEY_TOGGLE_QWERTY_ALPHABET whatever the style is.
        if (!kana && qwertyLayoutForAlphabet) {
          return KeyboardSpecification.TWELVE_KEY_TOGGLE_QWERTY_ALPHABET;
        }
        switch (inputStyle) {
          case TOGGLE:
            return kana ? KeyboardSpecification.TWELVE_KEY_TOGGLE_KANA
                : KeyboardSpecification.TWELVE_KEY_TOGGLE_ALPHABET;
          case FLICK:
            return kana ? KeyboardSpecification.TWELVE_KEY_FLICK_KANA
                : KeyboardSpecification.TWELVE_KEY_FLICK_ALPHABET;
          case TOGGLE_FLICK:
          // For example, twelve keys with TOGGLE_FLICK in kana mode gives
          // TWELVE_KEY_TOGGLE_FLICK_KANA.
          default:
            return kana ? KeyboardSpecification.TWELVE_KEY_TOGGLE_FLICK_KANA
                : KeyboardSpecification.TWELVE_KEY_TOGGLE_FLICK_ALPHABET;
        }
    }
  }
}
