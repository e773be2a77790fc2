package app.keyboard.bridge;

import com.zenvovan.keyboard.sdk.KeyboardSDK;
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback;
import com.zenvovan.keyboard.sdk.model.CustomTheme;

import io.flutter.plugin.common.MethodChannel;

public final class ThemeCreatedReplyCallback implements CreateThemeCallback {
  
  public final MethodChannel.Result result;
  public final KeyboardSDK sdk;
  public final Integer valueA;
  public final Integer valueB;
  public final int valueC;
  public final String label;
  public final Integer valueD;
  
  public ThemeCreatedReplyCallback(KeyboardSDK sdk, MethodChannel.Result result,
      Integer valueA, Integer valueB, int valueC, String label, Integer valueD) {
    this.sdk = sdk;
    this.result = result;
    this.valueA = valueA;
    this.valueB = valueB;
    this.valueC = valueC;
    this.label = label;
    this.valueD = valueD;
  }
  
  @Override
  public final void onComplete(boolean success, CustomTheme theme) {
    // Failure passes FALSE to result.
    if (!success) {
      result.success(Boolean.FALSE);
      return;
    }
    // Theme is applied before the reply; a null sdk is skipped.
    KeyboardSDK keyboardSDK = this.sdk;
    if (keyboardSDK != null) {
      keyboardSDK.setCurrentCustomTheme(theme);
    }
    // Same join as the toast variant, e.g. "1, 2, 3, x, null" when valueD is null.
    StringBuilder sb = new StringBuilder();
    sb.append(valueA);
    sb.append(", ");
    sb.append(valueB);
    sb.append(", ");
    sb.append(valueC);
    sb.append(", ");
    sb.append(label);
    sb.append(", ");
    sb.append(valueD);
    String join = sb.toString();
    result.success(join);
  }
}
