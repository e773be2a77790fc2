package com.zenvovan.keyboard.sdk.mozc;

/**
 * Key codes of the software keyboard as the session sees them.
 */
public final class KeycodeConverter {

  private KeycodeConverter() {
  }

  /** The key event a session request was made for; handed back with the request's result. */
  public interface KeyEventInterface {
  }
}
