/*
 * Shared constants for a lottery interval, a login-bonus reset hour and the names used for custom
 * theme files, mirrored as static fields on a Companion singleton so callers can read them through
 * either type.
 */
package com.zenvovan.keyboard.sdk.config;

public interface Config {

  //
  // Variables
  //

  long LOTTERY_INTERVAL = (long) 60 * 60 * 1000;

  int RESET_LOGIN_BONUS_HOUR = 4;

  // region custom theme

  String CUSTOM_THEME_DIR = "custom_theme";
  String CUSTOM_THEME_IMAGE_NAME = "image";
  String CUSTOM_THEME_IMAGE_BASE_NAME = "base";
  String CUSTOM_THEME_THUMBNAIL_NAME = "thumbnail";

  // endregion

  Companion COMPANION = Companion.instance;

  //
  // Static class
  //

  final class Companion {

    //
    // Variables
    //

    static final Companion instance = new Companion();
    /**
     * The long cast makes 60 * 60 * 1000 compute in long arithmetic, giving 3,600,000, one hour in
     * milliseconds.
     */
    public static final long LOTTERY_INTERVAL = Config.LOTTERY_INTERVAL;
    public static final int RESET_LOGIN_BONUS_HOUR = Config.RESET_LOGIN_BONUS_HOUR;

    // region custom theme

    public static final String CUSTOM_THEME_DIR = Config.CUSTOM_THEME_DIR;
    public static final String CUSTOM_THEME_IMAGE_NAME = Config.CUSTOM_THEME_IMAGE_NAME;
    public static final String CUSTOM_THEME_IMAGE_BASE_NAME = Config.CUSTOM_THEME_IMAGE_BASE_NAME;
    public static final String CUSTOM_THEME_THUMBNAIL_NAME = Config.CUSTOM_THEME_THUMBNAIL_NAME;

    // endregion

    //
    // Constructor
    //

    private Companion() {
    }
  }
}
