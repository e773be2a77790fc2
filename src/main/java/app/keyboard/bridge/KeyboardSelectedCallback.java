/*
 * Adapts a keyboard-select request callback to a Flutter method-channel result, so the Dart caller
 * learns whether the keyboard is selected.
 */
package app.keyboard.bridge;

import com.zenvovan.keyboard.sdk.util.KeyboardUtil;

import io.flutter.plugin.common.MethodChannel;

public final class KeyboardSelectedCallback implements KeyboardUtil.RequestSelectCallback {
  
  public final MethodChannel.Result result;
  
  public KeyboardSelectedCallback(MethodChannel.Result result) {
    this.result = result;
  }
  
  /**
   * Passes the flag, boxed and unchanged, to result.success.
   */
  @Override
  public final void onSelected(boolean selected) {
    this.result.success(Boolean.valueOf(selected));
  }
}
