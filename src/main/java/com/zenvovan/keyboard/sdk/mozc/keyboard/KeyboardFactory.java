package com.zenvovan.keyboard.sdk.mozc.keyboard;

import android.content.res.Resources;

/**
 * Makes the keyboard of a specification at a size; the last one made is kept while they stay the
 * same.
 */
public class KeyboardFactory {

  private Keyboard keyboard;
  private int width;
  private int height;

  public Keyboard get(Resources resources, Keyboard.KeyboardSpecification specification, int width,
                      int height) {
    if (keyboard == null || keyboard.specification != specification || this.width != width
        || this.height != height) {
      keyboard = new Keyboard(specification, width, height);
      this.width = width;
      this.height = height;
    }
    return keyboard;
  }
}
