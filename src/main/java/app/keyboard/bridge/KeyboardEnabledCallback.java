/*
 * Adapts a keyboard-enable request callback to a Flutter method-channel result, so the Dart caller
 * learns whether the keyboard is enabled.
 */
package app.keyboard.bridge;

import com.zenvovan.keyboard.sdk.util.KeyboardUtil;

import io.flutter.plugin.common.MethodChannel;

public final class KeyboardEnabledCallback implements KeyboardUtil.RequestEnableCallback {
  
  public final MethodChannel.Result result;
  
  public KeyboardEnabledCallback(MethodChannel.Result result) {
    this.result = result;
  }
  
  /**
   * Passes the flag, boxed and unchanged, to result.success.
   */
  @Override
  public final void onEnabled(boolean enabled) {
    this.result.success(Boolean.valueOf(enabled));
  }
}
