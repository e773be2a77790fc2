/*
 * Answers a Flutter method-channel result once a theme is created. On success the new theme
 * becomes the SDK's current custom theme and TRUE is replied; on failure FALSE is replied. kind
 * decides what target holds and whether a failure shows a toast.
 */
package app.keyboard.bridge;

import android.util.Log;
import android.widget.Toast;

import com.example.poikey.MainActivity;
import com.zenvovan.keyboard.sdk.KeyboardSDK;
import com.zenvovan.keyboard.sdk.callback.CreateThemeCallback;
import com.zenvovan.keyboard.sdk.model.CustomTheme;

import io.flutter.plugin.common.MethodChannel;

public final class CreateThemeResultCallback implements CreateThemeCallback {
  
  public final Object target;
  public final MethodChannel.Result result;
  /**
   * 0 means target is a KeyboardSDK; any other value means target is a MainActivity whose
   * keyboardSdk field is used.
   */
  public final int kind;
  
  public CreateThemeResultCallback(Object target, MethodChannel.Result result, int kind) {
    this.kind = kind;
    this.target = target;
    this.result = result;
  }
  
  @Override
  public final void onComplete(boolean success, CustomTheme theme) {
    Boolean reply = Boolean.FALSE;
    switch (this.kind) {
      case 0:
        // Kind 0 passes FALSE to result on failure, with no toast.
        if (success) {
          // A null SDK skips the theme change but still replies TRUE.
          KeyboardSDK sdk = (KeyboardSDK) this.target;
          if (sdk != null) {
            sdk.setCurrentCustomTheme(theme);
          }
          reply = Boolean.TRUE;
        }
        result.success(reply);
        break;
      default:
        if (!success) {
          MainActivity activity = (MainActivity) this.target;
          // FALSE goes to result after the toast.
          Toast.makeText(activity, "作成に失敗しました", Toast.LENGTH_SHORT).show();
          result.success(reply);
          break;
        } else {
          Log.e("success","success");
          // A target of the wrong type throws ClassCastException here, before any reply is sent.
          KeyboardSDK keyboardSdk = ((MainActivity) this.target).keyboardSdk;
          if (keyboardSdk != null) {
            keyboardSdk.setCurrentCustomTheme(theme);
          }
          reply = Boolean.TRUE;
          result.success(reply);
        }
    }
  }
}
