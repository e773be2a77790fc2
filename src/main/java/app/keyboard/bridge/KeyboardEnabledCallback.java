package app.keyboard.bridge;

import com.zenvovan.keyboard.sdk.util.KeyboardUtil;

import kb.p_2;

public final class KeyboardEnabledCallback implements KeyboardUtil.RequestEnableCallback {
  
  public final p_2 result;
  
  public KeyboardEnabledCallback(io.flutter.embedding.engine.systemchannels.i_2 result) {
    this.result = result;
  }
  
  /**
   * Passes the flag, boxed and unchanged, to result's c.
   */
  @Override
  public final void onEnabled(boolean enabled) {
    ((io.flutter.embedding.engine.systemchannels.i_2) this.result).c(Boolean.valueOf(enabled));
  }
}
