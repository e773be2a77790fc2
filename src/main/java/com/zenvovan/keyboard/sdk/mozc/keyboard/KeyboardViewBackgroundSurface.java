/*
 * Holds the keyboard and skin last passed to reset and paints them in draw, so reset must come
 * before draw; until then nothing is drawn. For each key it picks the function or regular
 * background from the skin's KeyBackgroundSet. It draws that background stretched to the key
 * bounds and faded by the skin's transparency, then outlines the key.
 */
package com.zenvovan.keyboard.sdk.mozc.keyboard;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.google.common.base.Optional;
import com.zenvovan.keyboard.sdk.model.KeyBackgroundSet;
import com.zenvovan.keyboard.sdk.mozc.view.Skin;

import java.util.Set;

/**
 * The key backgrounds of a keyboard: each key's image from the skin's key background set, and the
 * key lines in the skin's line colour, both at the skin's transparency.
 */
public class KeyboardViewBackgroundSurface {

  private final Resources resources;
  private Optional<Keyboard> keyboard = Optional.absent();
  private Skin skin = Skin.getFallbackInstance();

  public KeyboardViewBackgroundSurface(Resources resources) {
    this.resources = resources;
  }

  /**
   * Sets what the next {@link #draw} shows. The meta states (e.g. shift) select no other key images
   * here.
   */
  public void reset(Optional<Keyboard> keyboard, Set<Object> metaStates, Skin skin) {
    this.keyboard = keyboard;
    this.skin = skin;
  }

  public void draw(Canvas canvas) {
    if (!keyboard.isPresent()) {
      return;
    }
    KeyBackgroundSet set = skin.keyBackgroundSet;
    Paint linePaint = new Paint();
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setStrokeWidth(1f);
    linePaint.setColor(skin.customThemeLineColor);
    // Line alpha is the colour's own alpha scaled by transparency out of 255; e.g. alpha 200 at
    // transparency 128 gives 200*128/255 = 100.
    linePaint.setAlpha(Color.alpha(skin.customThemeLineColor) * skin.transparency / 0xFF);
    for (Keyboard.Key key : keyboard.get().getKeys()) {
      int resId = key.isFunction ? set.getFunctionKeyResId() : set.getRegularKeyResId();
      // Set 0 has no key image (-1): its keys are lines only.
      if (resId != -1 && resources != null) {
        // mutate() gives this drawable its own state, so setting its alpha does not change other
        // drawables loaded from the same resource.
        Drawable drawable = resources.getDrawable(resId, null).mutate();
        drawable.setBounds(key.bounds);
        drawable.setAlpha(skin.transparency);
        drawable.draw(canvas);
      }
      // The half-pixel inset keeps the 1 px stroke inside each key's bounds, so the lines of
      // adjacent keys sit side by side instead of overlapping.
      canvas.drawRect(key.bounds.left + 0.5f, key.bounds.top + 0.5f,
          key.bounds.right - 0.5f, key.bounds.bottom - 0.5f, linePaint);
    }
  }
}
