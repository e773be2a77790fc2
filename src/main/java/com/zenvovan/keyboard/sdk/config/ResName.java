package com.zenvovan.keyboard.sdk.config;

/**
 * Note that the value specified in this interface must be lowercase and underscore.
 */
public interface ResName {
  /**
   * Resource name of image displayed on splash of android app.
   */
  String SPLASH_IMAGE = "splash";

  /**
   * Resource name of image displayed on tutorial of android app.
   */
  String LOGO_IMAGE = "logo_tutorial";

  /**
   * Resource name of text to replace keyboard_sdk_request_enable_button_text.
   */
  String REQUEST_ENABLE_BUTTON_TEXT = "keyboard_sdk_request_enable_button_text";

  /**
   * Resource name of text to replace keyboard_sdk_request_select_button_text.
   */
  String REQUEST_SELECT_BUTTON_TEXT = "keyboard_sdk_request_select_button_text";

  /**
   * Resource name of text to replace keyboard_sdk_request_select_button_text.
   */
  String REQUEST_FIRST_SETTING_BUTTON_TEXT = "keyboard_sdk_request_select_button_text";

  /**
   * Resource name of text to replace keyboard_sdk_first_keyboard_setting_button_text.
   */
  String FIRST_KEYBOARD_SETTING_BUTTON_TEXT = "keyboard_sdk_first_keyboard_setting_button_text";

  /**
   * Resource name of text to replace keyboard_sdk_tutorial_confirm_dialog_ok_button_text.
   */
  String TUTORIAL_CONFIRM_DIALOG_OK_BUTTON_TEXT = "keyboard_sdk_tutorial_confirm_dialog_ok_button_text";

  /**
   * Resource name of text to replace keyboard_sdk_theme_confirm_dialog_text.
   */
  String THEME_CONFIRM_DIALOG_TEXT = "keyboard_sdk_theme_confirm_dialog_text";

  /**
   * Resource name of text to replace keyboard_sdk_theme_confirm_dialog_title.
   */
  String THEME_CONFIRM_DIALOG_TITLE = "keyboard_sdk_theme_confirm_dialog_title";

  /**
   * Resource name of text to replace keyboard_sdk_agree_button_text.
   */
  String AGREE_BUTTON_TEXT = "keyboard_sdk_agree_button_text";

  /**
   * Resource name of text to replace keyboard_sdk_agree_body.
   */
  String TERM_BODY = "keyboard_sdk_agree_body";

  /**
   * Resource name of text to replace keyboard_sdk_get_login_bonus_text.
   */
  String GET_LOGIN_BONUS_TEXT = "keyboard_sdk_get_login_bonus_text";

  /**
   * Resource name of text to replace keyboard_sdk_get_lottery_text.
   */
  String GET_LOTTERY_TEXT = "keyboard_sdk_get_lottery_text";

  /**
   * Instance holder that exposes the same names as ResName.Companion.X, for callers that reach the
   * constants through the instance.
   */
  Companion Companion = ResName.Companion.instance;

  /**
   * Repeats every interface constant with the same value. Nothing ties the two lists together, so
   * a name added or changed above must be changed here as well.
   */
  final class Companion {
    /**
     * This is the only instance, because the constructor is private.
     */
    static final Companion instance = new Companion();

    /**
     * These values follow the interface rule of lowercase and underscore, since they are looked up
     * as resource names.
     */
    public static final String SPLASH_IMAGE = "splash";
    public static final String LOGO_IMAGE = "logo_tutorial";
    public static final String REQUEST_ENABLE_BUTTON_TEXT = "keyboard_sdk_request_enable_button_text";
    public static final String REQUEST_SELECT_BUTTON_TEXT = "keyboard_sdk_request_select_button_text";
    public static final String REQUEST_FIRST_SETTING_BUTTON_TEXT = "keyboard_sdk_request_select_button_text";
    public static final String FIRST_KEYBOARD_SETTING_BUTTON_TEXT = "keyboard_sdk_first_keyboard_setting_button_text";
    public static final String TUTORIAL_CONFIRM_DIALOG_OK_BUTTON_TEXT = "keyboard_sdk_tutorial_confirm_dialog_ok_button_text";
    public static final String THEME_CONFIRM_DIALOG_TEXT = "keyboard_sdk_theme_confirm_dialog_text";
    public static final String THEME_CONFIRM_DIALOG_TITLE = "keyboard_sdk_theme_confirm_dialog_title";
    public static final String AGREE_BUTTON_TEXT = "keyboard_sdk_agree_button_text";
    public static final String TERM_BODY = "keyboard_sdk_agree_body";
    public static final String GET_LOGIN_BONUS_TEXT = "keyboard_sdk_get_login_bonus_text";
    public static final String GET_LOTTERY_TEXT = "keyboard_sdk_get_lottery_text";

    /**
     * Private so that no second Companion can exist besides instance.
     */
    private Companion() {
    }
  }
}
