/*
 * Turns a view's press, release and cancel calls into listener callbacks, and drives key repeat
 * with a Handler on the given looper. For a repeatable key, sendPress starts a Runnable that posts
 * itself again after each run. Every send method cancels that Runnable first, so at most one
 * repeat is ever pending. The repeated flag is reset on each press and lets sendKey skip the final
 * key when repeat has already sent it.
 */
package com.zenvovan.keyboard.sdk.mozc.keyboard;

import android.os.Handler;
import android.os.Looper;

import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands;

import java.util.Collections;

/**
 * Hands the touches of a {@link KeyboardView} to its {@link KeyboardActionListener}. A key held down
 * past the repeat delay is sent again every repeat interval until it is released (the backspace
 * repeats this way).
 */
public class KeyEventHandler {

  private final Handler handler;
  private final KeyboardActionListener listener;
  private final int repeatKeyDelay;
  private final int repeatKeyInterval;
  private Runnable repeat;
  private boolean repeated;

  public KeyEventHandler(Looper looper, KeyboardActionListener listener, int repeatKeyDelay,
                         int repeatKeyInterval, int longPressKeyDelay) {
    this.handler = new Handler(looper);
    this.listener = listener;
    this.repeatKeyDelay = repeatKeyDelay;
    this.repeatKeyInterval = repeatKeyInterval;
  }

  public void sendPress(int primaryCode, boolean isRepeatable) {
    // A new press stops any repeat left over from an earlier key.
    cancelRepeat();
    repeated = false;
    listener.onPress(primaryCode);
    if (isRepeatable) {
      repeat = new Runnable() {
        @Override
        public void run() {
          // With a delay of 400 ms and an interval of 100 ms, a 650 ms hold sends the key at 400,
          // 500 and 600 ms, and then nothing extra on release.
          repeated = true;
          listener.onKey(primaryCode, Collections.<ProtoCommands.Input.TouchEvent>emptyList());
          // The Runnable posts itself again, so repeating goes on until cancelRepeat removes it.
          handler.postDelayed(this, repeatKeyInterval);
        }
      };
      handler.postDelayed(repeat, repeatKeyDelay);
    }
  }

  /** The key as released on it; a key that has repeated is not sent once more. */
  public void sendKey(int primaryCode) {
    cancelRepeat();
    if (!repeated) {
      listener.onKey(primaryCode, Collections.<ProtoCommands.Input.TouchEvent>emptyList());
    }
    listener.onRelease(primaryCode);
  }

  public void sendCancel() {
    cancelRepeat();
    listener.onCancel();
  }

  private void cancelRepeat() {
    if (repeat != null) {
      // Clearing the field makes a second cancel do nothing.
      handler.removeCallbacks(repeat);
      repeat = null;
    }
  }
}
