/*
 * Callback with five outcomes: points on success, or four argument-free methods.
 */
package com.zenvovan.keyboard.sdk.callback;

public interface FirstKeyboardActivateCallback {

  void onSuccess(int points);

  void onFailure();

  void onNotLogin();

  void onAlreadyDone();

  void onNotActivated();
}
