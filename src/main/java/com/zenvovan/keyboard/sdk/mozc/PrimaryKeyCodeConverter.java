/*
 * Maps the integer codes that software keys send into two kinds of events. The four special codes
 * are read from integer resources at construction, and KeyboardView.getKeyCode sends codes from
 * the same resources. createMozcKeyEvent builds the session's protobuf event: backspace and enter
 * become special keys, any other non-negative code becomes a character key code, and negative
 * codes give nothing. getPrimaryCodeKeyEvent builds the editor's event, which carries an Android
 * key code.
 */
package com.zenvovan.keyboard.sdk.mozc;

import android.content.Context;
import android.view.KeyEvent;

import com.google.common.base.Optional;
import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands;

import java.util.List;

/**
 * Turns the codes of the software keys into key events: the session's, and the editor's for a key
 * the session leaves alone (e.g. backspace with nothing composed).
 */
public class PrimaryKeyCodeConverter {

  /** An Android key event for the editor, made from a software key. */
  public static final class PrimaryCodeKeyEvent implements KeycodeConverter.KeyEventInterface {
    /**
     * An Android KeyEvent key code, not the software key's own code.
     */
    private final int keyCode;

    PrimaryCodeKeyEvent(int keyCode) {
      this.keyCode = keyCode;
    }

    /** {@link KeyEvent#KEYCODE_UNKNOWN} for a character key. */
    public int getKeyCode() {
      return keyCode;
    }
  }

  private final int keyBackspace;
  private final int keyEnter;
  private final int keyLeft;
  private final int keyRight;

  public PrimaryKeyCodeConverter(Context context) {
    keyBackspace = context.getResources().getInteger(R.integer.key_backspace);
    keyEnter = context.getResources().getInteger(R.integer.key_enter);
    keyLeft = context.getResources().getInteger(R.integer.key_left);
    keyRight = context.getResources().getInteger(R.integer.key_right);
  }

  /** The session's key event; absent for a code the session has no key for. */
  public Optional<ProtoCommands.KeyEvent> createMozcKeyEvent(
      int primaryCode, List<ProtoCommands.Input.TouchEvent> touchEventList) {
    if (primaryCode == keyBackspace) {
      return Optional.of(new ProtoCommands.KeyEvent()
          .setSpecialKey(ProtoCommands.KeyEvent.SpecialKey.BACKSPACE));
    }
    if (primaryCode == keyEnter) {
      return Optional.of(new ProtoCommands.KeyEvent()
          .setSpecialKey(ProtoCommands.KeyEvent.SpecialKey.ENTER));
    }
    // Backspace and enter are checked first, so they become special keys whatever their resource
    // values are; any other code, e.g. 97 for "a", is sent unchanged as the key code.
    if (primaryCode >= 0) {
      return Optional.of(new ProtoCommands.KeyEvent().setKeyCode(primaryCode));
    }
    // Every other negative code yields absent.
    return Optional.absent();
  }

  /**
   * The four special codes map to the delete, enter and left and right arrow key codes; every
   * other code, including plain characters, maps to KEYCODE_UNKNOWN.
   */
  public KeycodeConverter.KeyEventInterface getPrimaryCodeKeyEvent(int primaryCode) {
    if (primaryCode == keyBackspace) {
      return new PrimaryCodeKeyEvent(KeyEvent.KEYCODE_DEL);
    } else if (primaryCode == keyEnter) {
      return new PrimaryCodeKeyEvent(KeyEvent.KEYCODE_ENTER);
    } else if (primaryCode == keyLeft) {
      return new PrimaryCodeKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT);
    } else if (primaryCode == keyRight) {
      return new PrimaryCodeKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT);
    }
    return new PrimaryCodeKeyEvent(KeyEvent.KEYCODE_UNKNOWN);
  }
}
