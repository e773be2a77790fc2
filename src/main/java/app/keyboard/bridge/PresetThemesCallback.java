/*
 * Turns the SDK's preset custom themes into a JSON string with Jackson and sends it to a Flutter
 * method-channel result.
 */
package app.keyboard.bridge;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zenvovan.keyboard.sdk.KeyboardSDK;

import java.util.List;

import io.flutter.plugin.common.MethodChannel;

public final class PresetThemesCallback implements KeyboardSDK.GetPresetCustomThemeCallback {
  
  public final MethodChannel.Result result;
  
  public PresetThemesCallback(MethodChannel.Result result) {
    this.result = result;
  }
  
  @Override
  public final void onComplete(boolean success, List genres) {
    String json;
    try {
      // The success flag is not read; a null list serializes to the text null.
      json = new ObjectMapper().writeValueAsString(genres);
    } catch (JsonProcessingException e) {
      // A serialization failure is rethrown unchecked, and the result is then never answered.
      throw new RuntimeException(e);
    }
    result.success(json);
  }
}
