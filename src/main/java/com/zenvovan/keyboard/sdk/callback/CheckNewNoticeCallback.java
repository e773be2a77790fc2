/*
 * Callback that reports a boolean and a URL string on success, or a bare failure.
 */
package com.zenvovan.keyboard.sdk.callback;

public interface CheckNewNoticeCallback {

  void onSuccess(boolean newNotice, String noticeUrl);

  void onFailure();
}
