/*
 * Static helper with no instances that builds state-list backgrounds for keys and buttons.
 */
package com.zenvovan.keyboard.sdk.mozc.keyboard;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.google.common.base.Optional;

/**
 * Key and button backgrounds.
 */
public class BackgroundDrawableFactory {

  private BackgroundDrawableFactory() {
  }

  /** The pressed drawable while pressed, else the released one (nothing when absent). */
  public static Drawable createPressableDrawable(Drawable pressedDrawable,
                                                 Optional<Drawable> releasedDrawable) {
    StateListDrawable drawable = new StateListDrawable();
    // Pressed is added first because StateListDrawable uses the first matching state set and the
    // empty set matches every state; in the other order the pressed image would never show.
    drawable.addState(new int[] {android.R.attr.state_pressed}, pressedDrawable);
    if (releasedDrawable.isPresent()) {
      drawable.addState(new int[0], releasedDrawable.get());
    }
    return drawable;
  }
}
