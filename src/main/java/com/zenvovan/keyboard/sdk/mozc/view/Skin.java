/*
 * Holds one keyboard look as plain mutable fields with fixed defaults; nothing validates values,
 * so whatever a setter or a direct field write stores is what readers see. The setters only
 * assign, except that the typeface setter turns an empty name into null.
 */
package com.zenvovan.keyboard.sdk.mozc.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.common.base.Strings;
import com.zenvovan.keyboard.sdk.model.InteractiveImageSet;
import com.zenvovan.keyboard.sdk.model.KeyBackgroundSet;

/**
 * The look of the keyboard: colours, key backgrounds, font and transparency. Views and previews
 * read the fields; the previews change them through the fields and setters.
 */
public class Skin {

  /** Alpha of the key backgrounds and key lines, 0 (invisible) to 255 (opaque). */
  public int transparency = 0xFF;
  /** Drawn under the keys over the whole keyboard. */
  public Drawable windowBackgroundDrawable = new ColorDrawable(0xFFECEFF1);
  /**
   * Defaults to the first entry of each shared set, so constructing a skin needs both lists to
   * hold at least one entry.
   */
  public KeyBackgroundSet keyBackgroundSet = KeyBackgroundSet.set.get(0);
  public InteractiveImageSet interactiveImageSet = InteractiveImageSet.set.get(0);
  /** Asset path of the font of the key labels; null for the default font. */
  public String typefaceName;
  /** Size of the key labels in percent of the normal size. */
  public int fontSize = 100;
  /** Colour of the key labels and icons. */
  public int keyIconMainColor = Color.BLACK;
  /** Colour of the key lines and separators. */
  public int customThemeLineColor = Color.GRAY;

  /**
   * The symbol fields are a background, a padding, a corner round, and pressed and released groups
   * of four colours each: top, bottom, highlight and shadow.
   */
  public Drawable symbolMajorCategoryBackgroundDrawable = new ColorDrawable(0xFFCFD8DC);
  public float symbolMajorButtonPaddingDimension = 4f;
  public float symbolMajorButtonRoundDimension = 8f;
  public int symbolPressedFunctionKeyTopColor = 0xFF90A4AE;
  public int symbolPressedFunctionKeyBottomColor = 0xFF78909C;
  public int symbolPressedFunctionKeyHighlightColor = 0xFFB0BEC5;
  public int symbolPressedFunctionKeyShadowColor = 0xFF546E7A;
  public int symbolReleasedFunctionKeyTopColor = 0xFFF5F5F5;
  public int symbolReleasedFunctionKeyBottomColor = 0xFFE0E0E0;
  public int symbolReleasedFunctionKeyHighlightColor = 0xFFFFFFFF;
  public int symbolReleasedFunctionKeyShadowColor = 0xFF9E9E9E;

  /** A new skin with the default look, for when no other skin can be had. */
  public static Skin getFallbackInstance() {
    // Each call builds a new object, so changes one caller makes to its fallback skin never reach
    // another caller's.
    return new Skin();
  }

  public void setTextColor(int textColor) {
    keyIconMainColor = textColor;
  }

  public void setLineColor(int lineColor) {
    customThemeLineColor = lineColor;
  }

  /** An empty name means the default font, as null does. */
  public void setTypefaceName(String typefaceName) {
    this.typefaceName = Strings.emptyToNull(typefaceName);
  }
}
