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
  public final Integer valueA;
  public final Integer valueB;
  public final int valueC;
  public final String label;
  public final Integer valueD;
  public final KeyboardSDK sdk;
  
  public CreateThemeToastCallback(MainActivity activity, MethodChannel.Result result,
      Integer valueA, Integer valueB, int valueC, String label, Integer valueD, KeyboardSDK sdk) {
    this.activity = activity;
    this.result = result;
    this.valueA = valueA;
    this.valueB = valueB;
    this.valueC = valueC;
    this.label = label;
    this.valueD = valueD;
    this.sdk = sdk;
  }
  
  @Override
  public final void onComplete(boolean success, CustomTheme theme) {
    // Failure shows a short toast and passes FALSE to result.
    if (!success) {
      Toast.makeText(activity, "作成に失敗しました", 0).show();
      this.result.success(Boolean.FALSE);
      return;
    }
    // Joins the five values with ", "; null appears as "null", e.g. "1, 2, 3, x, null".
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
    this.result.success(join);
    // Applied after the reply; sdk must not be null here.
    this.sdk.setCurrentCustomTheme(theme);
  }
}
