/*
 * Handles theme creation for a MainActivity. Failure shows a toast and replies FALSE. Success
 * replies with the theme settings this callback was built with, joined by commas, and then makes
 * the new theme the SDK's current custom theme. The stored settings are used only to build that
 * reply string.
 */
package app.keyboard.bridge;

import android.widget.Toast;

import com.example.poikey.MainActivity;
import com.zenvovan.keyboard.sdk.KeyboardSDK;
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback;
import com.zenvovan.keyboard.sdk.model.CustomTheme;

import io.flutter.plugin.common.MethodChannel;

public final class CreateThemeToastCallback implements CreateThemeCallback {
  
  public final MainActivity activity;
  public final MethodChannel.Result result;
  /**
   * The boxed colours and key background id may be null; StringBuilder writes such values as the
   * text null.
   */
  public final Integer textColor;
  public final Integer lineColor;
  public final int fontSize;
  public final String typeface;
  public final Integer keyBackgroundSetId;
  public final KeyboardSDK sdk;
  
  public CreateThemeToastCallback(MainActivity activity, MethodChannel.Result result,
      Integer textColor, Integer lineColor, int fontSize, String typeface, Integer keyBackgroundSetId, KeyboardSDK sdk) {
    this.activity = activity;
    this.result = result;
    this.textColor = textColor;
    this.lineColor = lineColor;
    this.fontSize = fontSize;
    this.typeface = typeface;
    this.keyBackgroundSetId = keyBackgroundSetId;
    this.sdk = sdk;
  }
  
  @Override
  public final void onComplete(boolean success, CustomTheme theme) {
    // Failure shows a short toast and passes FALSE to result.
    if (!success) {
      Toast.makeText(activity, "作成に失敗しました", Toast.LENGTH_SHORT).show();
      this.result.success(Boolean.FALSE);
      return;
    }
    // For example textColor null, lineColor 2, fontSize 14, typeface x and keyBackgroundSetId 3
    // give "null, 2, 14, x, 3".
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
    this.result.success(join);
    // The reply goes out before the current theme is set.
    this.sdk.setCurrentCustomTheme(theme);
  }
}
