/*
 * Replies to a Flutter method-channel result after a theme update: FALSE on failure, otherwise
 * TRUE after making the updated theme the SDK's current custom theme.
 */
package app.keyboard.bridge;

import com.zenvovan.keyboard.sdk.KeyboardSDK;
import com.zenvovan.keyboard.sdk.callback.UpdateThemeCallback;
import com.zenvovan.keyboard.sdk.model.CustomTheme;

import io.flutter.plugin.common.MethodChannel;

public final class UpdateThemeResultCallback implements UpdateThemeCallback {
  
  public final KeyboardSDK sdk;
  public final MethodChannel.Result result;
  
  public UpdateThemeResultCallback(KeyboardSDK sdk, MethodChannel.Result result) {
    this.sdk = sdk;
    this.result = result;
  }
  
  @Override
  public final void onComplete(boolean success, CustomTheme theme) {
    // Failure passes FALSE to result.
    if (!success) {
      this.result.success(Boolean.FALSE);
      return;
    }
    // With a null SDK the theme is not applied, yet TRUE is still replied.
    if (this.sdk != null) {
      sdk.setCurrentCustomTheme(theme);
    }
    this.result.success(Boolean.TRUE);
  }
}
