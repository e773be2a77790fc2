package app.keyboard.bridge;

import com.zenvovan.keyboard.sdk.KeyboardSDK;
import com.zenvovan.keyboard.sdk.callback.UpdateThemeCallback;
import com.zenvovan.keyboard.sdk.model.CustomTheme;

import kb.p_2;

public final class UpdateThemeResultCallback implements UpdateThemeCallback {
  
  public final KeyboardSDK sdk;
  public final p_2 result;
  
  public UpdateThemeResultCallback(KeyboardSDK sdk, io.flutter.embedding.engine.systemchannels.i_2 result) {
    this.sdk = sdk;
    this.result = result;
  }
  
  @Override
  public final void onComplete(boolean success, CustomTheme theme) {
    // Failure returns without passing anything to result.
    if (!success) {
      return;
    }
    // A null sdk skips applying the theme, but TRUE is still passed.
    if (this.sdk != null) {
      sdk.setCurrentCustomTheme(theme);
    }
    ((io.flutter.embedding.engine.systemchannels.i_2) this.result).c(Boolean.TRUE);
  }
}
