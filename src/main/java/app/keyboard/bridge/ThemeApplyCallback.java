/*
 * Makes a freshly created theme the SDK's current custom theme; it ignores the success flag and
 * sends no reply.
 */
package app.keyboard.bridge;

import com.zenvovan.keyboard.sdk.KeyboardSDK;
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback;
import com.zenvovan.keyboard.sdk.model.CustomTheme;

public final class ThemeApplyCallback implements CreateThemeCallback {
  
  public final KeyboardSDK sdk;
  
  public ThemeApplyCallback(KeyboardSDK sdk) {
    this.sdk = sdk;
  }
  
  @Override
  public final void onComplete(boolean success, CustomTheme theme) {
    this.sdk.setCurrentCustomTheme(theme);
  }
}
