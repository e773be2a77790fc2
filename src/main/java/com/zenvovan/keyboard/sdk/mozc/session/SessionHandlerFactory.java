/*
 * Builds the session handler for SessionExecutor, always a LocalSessionHandler; the constructor's
 * context is not kept.
 */
package com.zenvovan.keyboard.sdk.mozc.session;

import android.content.Context;

/**
 * Creates the handler that reaches the conversion engine. The engine runs in this process, so the
 * context does not change which handler is made.
 */
public class SessionHandlerFactory {

  public SessionHandlerFactory(Context context) {
  }

  /**
   * A new handler on every call.
   */
  public SessionHandler create() {
    return new LocalSessionHandler();
  }
}
