package com.zenvovan.keyboard.sdk.mozc.keyboard;

import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands;

import java.util.List;

/**
 * Receives the keys of a {@link KeyboardView}: a press, the key itself when it is released on the
 * key, the release, or a cancel when the touch is taken away.
 */
public interface KeyboardActionListener {
  void onKey(int primaryCode, List<ProtoCommands.Input.TouchEvent> touchEventList);

  void onPress(int primaryCode);

  void onRelease(int primaryCode);

  void onCancel();
}
