/*
 * Callback receiving a success flag and a CustomTheme in one method.
 */
package com.zenvovan.keyboard.sdk.callback;

import com.zenvovan.keyboard.sdk.model.CustomTheme;

public interface CreateThemeCallback {

  void onComplete(boolean success, CustomTheme theme);
}
