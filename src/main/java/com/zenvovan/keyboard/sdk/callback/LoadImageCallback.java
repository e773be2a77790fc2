/*
 * Callback receiving a success flag and a Bitmap in one method.
 */
package com.zenvovan.keyboard.sdk.callback;

import android.graphics.Bitmap;

public interface LoadImageCallback {

  void onLoadImage(boolean successful, Bitmap bitmap);
}
