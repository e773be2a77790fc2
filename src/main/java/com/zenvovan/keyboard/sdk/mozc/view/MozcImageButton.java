/*
 * Tints an ImageButton's icon from a skin; the constructors pass straight through to the platform.
 */
package com.zenvovan.keyboard.sdk.mozc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button whose icon takes the skin's key icon colour.
 */
public class MozcImageButton extends ImageButton {

  public MozcImageButton(Context context) {
    super(context);
  }

  public MozcImageButton(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MozcImageButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * A plain colour filter uses SRC_ATOP mode, so the icon keeps its shape and takes the colour.
   */
  public void setSkin(Skin skin) {
    setColorFilter(skin.keyIconMainColor);
  }
}
