/*
 * Builds skins per kind; the single kind, ANYTYPE, turns a custom theme's settings into a preview
 * skin after checking that both set ids index existing entries.
 */
package com.zenvovan.keyboard.sdk.mozc.view;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;

import com.zenvovan.keyboard.sdk.model.InteractiveImageSet;
import com.zenvovan.keyboard.sdk.model.KeyBackgroundSet;

/**
 * The kinds of skin. ANYTYPE is the user's custom theme: its colours, font, key background set,
 * interactive image set, transparency and font size.
 */
public enum SkinType {
  ANYTYPE;

  /**
   * A skin for a theme preview. The window background is transparent, so the theme's background
   * image shows through. Returns null when a set id names no set.
   */
  public Skin getPreviewSkin(Resources resources, int textColor, int lineColor, String typeface,
      int keyBackgroundSetId, int interactiveImageSetId, int transparency, int fontSize) {
    // Both ids must lie in 0 to size minus one; with three key background sets, id 3 or -1 gives
    // null before any skin is made.
    if (keyBackgroundSetId < 0 || keyBackgroundSetId >= KeyBackgroundSet.set.size()
        || interactiveImageSetId < 0 || interactiveImageSetId >= InteractiveImageSet.set.size()) {
      return null;
    }
    Skin skin = new Skin();
    skin.windowBackgroundDrawable = new ColorDrawable(0);
    skin.setTextColor(textColor);
    skin.setLineColor(lineColor);
    skin.setTypefaceName(typeface);
    skin.keyBackgroundSet = KeyBackgroundSet.set.get(keyBackgroundSetId);
    skin.interactiveImageSet = InteractiveImageSet.set.get(interactiveImageSetId);
    // Transparency and font size are stored as given, with no range check here.
    skin.transparency = transparency;
    skin.fontSize = fontSize;
    return skin;
  }
}
