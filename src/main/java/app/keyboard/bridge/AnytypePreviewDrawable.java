/*
 * Renders a keyboard preview with the ANYTYPE preview skin, so a settings screen can show how text
 * colour, line colour, typeface, key backgrounds and font size will look. The constructor maps the
 * keyboard specification to a layout for the base class and then builds the skin. Each setter
 * changes that shared skin and calls invalidateSelf, which clears the bitmap cache before the base
 * invalidation. Width follows the screen width and height follows the input frame height resource.
 */
package app.keyboard.bridge;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;

import com.google.common.base.Optional;
import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.model.KeyBackgroundSet;
import com.zenvovan.keyboard.sdk.mozc.keyboard.Keyboard;
import com.zenvovan.keyboard.sdk.mozc.keyboard.KeyboardViewBackgroundSurface;
import com.zenvovan.keyboard.sdk.mozc.preference.ClientSidePreference;
import com.zenvovan.keyboard.sdk.mozc.preference.KeyboardPreviewDrawable;
import com.zenvovan.keyboard.sdk.mozc.view.Skin;
import com.zenvovan.keyboard.sdk.mozc.view.SkinType;

import kotlin.collections.EmptySet;

/**
 * キーボードのプレビュー用
 */
public final class AnytypePreviewDrawable extends KeyboardPreviewDrawable {
  
  /**
   * Written only by setFontSize and read by getFontSize; the constructor's fontSize goes to the
   * skin alone.
   */
  public int fontSize;
  
  public AnytypePreviewDrawable(Resources resources, Keyboard.KeyboardSpecification specification,
      int textColor, int lineColor, String typeface, int keyBackgroundSetId, int fontSize) {
    // The layout comes from a static helper because the super call has to run first, before any
    // field can be used.
    super(resources, AnytypePreviewDrawable.layoutOf(specification), specification);
    Skin resolvedSkin = SkinType.ANYTYPE.getPreviewSkin(resources, textColor, lineColor, typeface, keyBackgroundSetId, 0, 255, fontSize);
    // A null preview skin is replaced by the fallback skin, so the setters below have a skin to
    // modify.
    if (resolvedSkin == null) {
      resolvedSkin = Skin.getFallbackInstance();
    }
    skin = resolvedSkin;
  }
  
  private static ClientSidePreference.KeyboardLayout layoutOf(Keyboard.KeyboardSpecification specification) {
    ClientSidePreference.KeyboardLayout layout;
    // タイプに合わせてキーボードタイプを選択
    switch (specification) {
      case TWELVE_KEY_TOGGLE_KANA:
      case TWELVE_KEY_TOGGLE_ALPHABET:
      case TWELVE_KEY_TOGGLE_QWERTY_ALPHABET:
      case TWELVE_KEY_FLICK_KANA:
      case TWELVE_KEY_FLICK_KANA_NO_FLICK_GUIDE:
      case TWELVE_KEY_FLICK_ALPHABET:
      case TWELVE_KEY_TOGGLE_FLICK_KANA:
      case TWELVE_KEY_TOGGLE_FLICK_KANA_NO_FLICK_GUIDE:
      case TWELVE_KEY_TOGGLE_FLICK_ALPHABET:
      // default shares this branch, so any specification not listed under QWERTY or GODAN also
      // gets TWELVE_KEYS.
      default:
        layout = ClientSidePreference.KeyboardLayout.TWELVE_KEYS;
        break;
      // For example QWERTY_ALPHABET_NUMBER lands here and yields QWERTY.
      case QWERTY_KANA:
      case QWERTY_ALPHABET:
      case QWERTY_ALPHABET_NUMBER:
        layout = ClientSidePreference.KeyboardLayout.QWERTY;
        break;
      case GODAN_KANA:
        layout = ClientSidePreference.KeyboardLayout.GODAN;
        break;
      
    }
    return layout;
  }
  
  @Override
  public final int getDrawWidth() {
    Resources resources = this.resources;
    int width;
    // Returns the screen width in pixels, or 0 when the resources or their display metrics are
    // null; getIntrinsicWidth computes the same value.
    if (resources != null) {
      DisplayMetrics displayMetrics = resources.getDisplayMetrics();
      if (displayMetrics != null) {
        width = displayMetrics.widthPixels;
        return width;
      }
    }
    width = 0;
    return width;
  }
  
  public final int getFontSize() {
    return this.fontSize;
  }
  
  @Override
  public final int getIntrinsicHeight() {
    Resources resources = this.resources;
    int height;
    if (resources != null) {
      // Height comes from the input_frame_height dimension, converted to whole pixels by
      // getDimensionPixelSize; with null resources it is 0.
      height = resources.getDimensionPixelSize(R.dimen.input_frame_height);
    } else {
      height = 0;
    }
    return height;
  }
  
  @Override
  public final int getIntrinsicWidth() {
    Resources resources = this.resources;
    int width;
    if (resources != null) {
      DisplayMetrics displayMetrics = resources.getDisplayMetrics();
      if (displayMetrics != null) {
        width = displayMetrics.widthPixels;
        return width;
      }
    }
    width = 0;
    return width;
  }
  
  @Override
  public final void invalidateSelf() {
    // The cache is cleared before the base invalidation; every setter below ends here after
    // changing the skin.
    this.resetBitmapCache();
    super.invalidateSelf();
  }
  
  @Override
  public final void resetBackgroundSurface(KeyboardViewBackgroundSurface backgroundSurface, Keyboard keyboard) {
    // Optional.of rejects a null keyboard with a NullPointerException; the surface also gets an
    // empty set and this drawable's skin.
    backgroundSurface.reset(
        Optional.<Keyboard>of(keyboard),
        EmptySet.INSTANCE, this.skin);
  }
  
  public final void setFont(String typeface) {
    this.skin.setTypefaceName(typeface);
    this.invalidateSelf();
  }
  
  public final void setFontSize(int fontSize) {
    // Updates both the skin's size and this field, so getFontSize reports the size the skin uses.
    this.skin.fontSize = fontSize;
    this.fontSize = fontSize;
    this.invalidateSelf();
  }
  
  public final void setKeyBackgroundSet(KeyBackgroundSet background) {
    if (background == null) {
      // A null set falls back to the first entry of KeyBackgroundSet.set.
      background = KeyBackgroundSet.set.get(0);
    }
    this.skin.keyBackgroundSet = background;
    this.invalidateSelf();
  }
  
  public final void setLineColor(int lineColor) {
    // The window background is cleared before the line colour applies.
    this.skin.windowBackgroundDrawable = new ColorDrawable(Color.TRANSPARENT);
    this.skin.setLineColor(lineColor);
    this.invalidateSelf();
  }
  
  public final void setTextColor(int textColor) {
    this.skin.setTextColor(textColor);
    this.invalidateSelf();
  }
}
