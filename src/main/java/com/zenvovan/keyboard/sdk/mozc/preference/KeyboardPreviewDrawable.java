/*
 * Renders a keyboard preview for the settings screens once and reuses it. The first draw or
 * getPrview call lays out a Keyboard at the subclass's draw width and the intrinsic height and
 * paints it into a new bitmap. Later draws only scale that bitmap into the bounds through the
 * shared paint, so alpha and colour filter act at that last step without re-rendering. A changed
 * skin shows only after resetBitmapCache, since the cache is otherwise kept.
 */
package com.zenvovan.keyboard.sdk.mozc.preference;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import com.zenvovan.keyboard.sdk.mozc.keyboard.Keyboard;
import com.zenvovan.keyboard.sdk.mozc.keyboard.KeyboardView;
import com.zenvovan.keyboard.sdk.mozc.keyboard.KeyboardViewBackgroundSurface;
import com.zenvovan.keyboard.sdk.mozc.view.Skin;

/**
 * Draws a keyboard of the given specification with {@link #skin}: the window background, the key
 * backgrounds and lines (through the subclass's {@link #resetBackgroundSurface}), then the labels in
 * the text colour, font and size. The keyboard is drawn {@link #getDrawWidth} wide and
 * {@link #getIntrinsicHeight} high into a cached bitmap, which is then scaled to the bounds.
 */
public abstract class KeyboardPreviewDrawable extends Drawable {

  protected final Resources resources;
  /**
   * Protected and not final, so subclasses may set another skin; the fallback skin is used until
   * then.
   */
  protected Skin skin = Skin.getFallbackInstance();
  private final Keyboard.KeyboardSpecification specification;
  /**
   * Bitmap filtering smooths the preview when it is scaled to bounds that differ from the drawn
   * size.
   */
  private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
  /**
   * Null until the first successful render, and again after resetBitmapCache.
   */
  private Bitmap bitmapCache;

  protected KeyboardPreviewDrawable(Resources resources, ClientSidePreference.KeyboardLayout layout,
      Keyboard.KeyboardSpecification specification) {
    this.resources = resources;
    this.specification = specification;
  }

  protected abstract void resetBackgroundSurface(KeyboardViewBackgroundSurface backgroundSurface,
      Keyboard keyboard);

  /** The width the keyboard is laid out at, before scaling to the bounds. */
  protected abstract int getDrawWidth();

  /** Drops the drawn bitmap, so the next draw shows the current skin. */
  public void resetBitmapCache() {
    bitmapCache = null;
  }

  /** The preview as a bitmap, drawn now if needed; null while it has no size. */
  public Bitmap getPrview() {
    if (bitmapCache == null) {
      int width = getDrawWidth();
      int height = getIntrinsicHeight();
      // The sizes come from subclasses and may be zero before layout; no bitmap is cached then, so
      // the next call tries again.
      if (width <= 0 || height <= 0) {
        return null;
      }
      bitmapCache = render(width, height);
    }
    return bitmapCache;
  }

  private Bitmap render(int width, int height) {
    // ARGB_8888 keeps transparency, matching the TRANSLUCENT opacity reported.
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    // Without a window background, the bitmap stays transparent behind the keys.
    if (skin.windowBackgroundDrawable != null) {
      skin.windowBackgroundDrawable.setBounds(0, 0, width, height);
      skin.windowBackgroundDrawable.draw(canvas);
    }
    Keyboard keyboard = new Keyboard(specification, width, height);
    KeyboardViewBackgroundSurface surface = new KeyboardViewBackgroundSurface(resources);
    // The subclass fills the surface for this exact keyboard before it is drawn, and the labels
    // are drawn after it so they sit on top of the keys.
    resetBackgroundSurface(surface, keyboard);
    surface.draw(canvas);

    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setColor(skin.keyIconMainColor);
    textPaint.setTextAlign(Paint.Align.CENTER);
    // A skin font is loaded from the app's assets on each render; with no font name or no
    // resources, the default typeface is used.
    textPaint.setTypeface(skin.typefaceName != null && resources != null
        ? Typeface.createFromAsset(resources.getAssets(), skin.typefaceName) : Typeface.DEFAULT);
    KeyboardView.drawLabels(canvas, keyboard, skin, textPaint);
    return bitmap;
  }

  @Override
  public void draw(Canvas canvas) {
    Bitmap bitmap = getPrview();
    if (bitmap != null) {
      // A null source rectangle takes the whole bitmap and stretches it into the bounds.
      canvas.drawBitmap(bitmap, null, getBounds(), paint);
    }
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
    // Redraws so the new alpha shows; the cached bitmap itself does not change.
    invalidateSelf();
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
    invalidateSelf();
  }

  @Override
  public int getOpacity() {
    // Translucent because the background and key drawings may leave transparent pixels.
    return PixelFormat.TRANSLUCENT;
  }
}
