/*
 * Callback that signals only success or failure, with no data on either path.
 */
package com.zenvovan.keyboard.sdk.callback;

public interface GetConfigCallback {

  void onSuccess();

  void onFailure();
}
