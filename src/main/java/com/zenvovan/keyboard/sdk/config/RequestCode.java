/*
 * Distinct request codes, 10000 through 10003, each mirrored on a Companion singleton; keeping
 * them unique lets a result or permission callback tell which request it answers.
 */
package com.zenvovan.keyboard.sdk.config;

public interface RequestCode {

  //
  // Variables
  //

  int PERMISSIONS = 10000;
  int IME_ENABLED = 10001;
  int GALLERY = 10002;
  int SNS_SHARE = 10003;

  Companion COMPANION = Companion.instance;

  //
  // Static class
  //

  final class Companion {

    //
    // Variables
    //

    static final Companion instance = new Companion();
    public static final int PERMISSIONS = RequestCode.PERMISSIONS;
    public static final int IME_ENABLED = RequestCode.IME_ENABLED;
    public static final int GALLERY = RequestCode.GALLERY;
    public static final int SNS_SHARE = RequestCode.SNS_SHARE;

    //
    // Constructor
    //

    private Companion() {
    }
  }
}
