/*
 * Finishes theme creation for a Flutter method-channel result without showing a toast. On success
 * it sets the new theme as the SDK's current custom theme and then replies with the creation
 * settings joined by commas. Unlike the toast variant, the theme is set before the reply.
 */
package app.keyboard.bridge;

import com.zenvovan.keyboard.sdk.KeyboardSDK;
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback;
import com.zenvovan.keyboard.sdk.model.CustomTheme;

import io.flutter.plugin.common.MethodChannel;

public final class ThemeCreatedReplyCallback implements CreateThemeCallback {
  
  public final MethodChannel.Result result;
  public final KeyboardSDK sdk;
  /**
   * Boxed, so a missing value is kept as null and later printed as null in the reply.
   */
  public final Integer textColor;
  public final Integer lineColor;
  public final int fontSize;
  public final String typeface;
  public final Integer keyBackgroundSetId;
  
  public ThemeCreatedReplyCallback(KeyboardSDK sdk, MethodChannel.Result result,
      Integer textColor, Integer lineColor, int fontSize, String typeface, Integer keyBackgroundSetId) {
    this.sdk = sdk;
    this.result = result;
    this.textColor = textColor;
    this.lineColor = lineColor;
    this.fontSize = fontSize;
    this.typeface = typeface;
    this.keyBackgroundSetId = keyBackgroundSetId;
  }
  
  @Override
  public final void onComplete(boolean success, CustomTheme theme) {
    // Failure passes FALSE to result.
    if (!success) {
      result.success(Boolean.FALSE);
      return;
    }
    KeyboardSDK keyboardSDK = this.sdk;
    // A null SDK skips the theme change, but the settings string is still sent.
    if (keyboardSDK != null) {
      keyboardSDK.setCurrentCustomTheme(theme);
    }
    // Same join as the toast variant, e.g. "1, 2, 3, x, null" when keyBackgroundSetId is null.
    StringBuilder sb = new StringBuilder();
    sb.append(textColor);
    sb.append(", ");
    sb.append(lineColor);
    sb.append(", ");
    sb.append(fontSize);
    sb.append(", ");
    sb.append(typeface);
    sb.append(", ");
    sb.append(keyBackgroundSetId);
    String join = sb.toString();
    result.success(join);
  }
}
