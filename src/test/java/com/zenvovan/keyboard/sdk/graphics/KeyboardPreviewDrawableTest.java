/*
 * Checks that KeyboardPreviewDrawable renders a keyboard layout into a bitmap as wide as the
 * display and as tall as the input frame. On that bitmap every key must show the line colour on
 * its left edge, the set-3 fill near its lower-left corner and some red label pixels. Key
 * positions come from a Keyboard built with the same specification and bitmap size, so the test
 * relies on the drawable laying keys out exactly as Keyboard does. The second test changes
 * transparency, font size and font on one drawable and rereads getPrview after each change. The
 * third checks the argument order of AnytypePreviewDrawable.
 */
package com.zenvovan.keyboard.sdk.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import app.keyboard.bridge.AnytypePreviewDrawable;
import com.zenvovan.keyboard.sdk.mozc.keyboard.Keyboard;
import com.zenvovan.keyboard.sdk.mozc.keyboard.Keyboard.KeyboardSpecification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyboardPreviewDrawableTest {

  /**
   * Labels are drawn in pure red so that countText can pick them out from the outline and the
   * fill.
   */
  private static final int TEXT = Color.RED;
  /**
   * Blue differs from both the red labels and the green fill, so the exact-pixel outline checks
   * can only match the outline.
   */
  private static final int LINE = Color.BLUE;
  /** Key background set 3 draws its keys with button2, a plain light green. */
  private static final int SET_3 = 3;
  /**
   * Fully opaque ARGB value that the fill pixel must equal exactly; its red 200 and green 230 also
   * keep it out of countText.
   */
  private static final int SET_3_COLOR = 0xFFC8E6C9;

  private final Resources resources = RuntimeEnvironment.getApplication().getResources();

  @Test
  public void previewOfEachLayoutDrawsItsKeys() {
    for (KeyboardSpecification spec : new KeyboardSpecification[] {
        KeyboardSpecification.TWELVE_KEY_FLICK_KANA,
        KeyboardSpecification.TWELVE_KEY_FLICK_KANA_NO_FLICK_GUIDE,
        KeyboardSpecification.QWERTY_KANA, KeyboardSpecification.QWERTY_ALPHABET,
        KeyboardSpecification.GODAN_KANA}) {
      Bitmap preview =
          new KeyboardPreviewDrawable(resources, spec, TEXT, LINE, null, SET_3, 0, 255, 100).getPrview();
      assertEquals(resources.getDisplayMetrics().widthPixels, preview.getWidth());
      assertEquals(resources.getDimensionPixelSize(com.zenvovan.keyboard.sdk.R.dimen.input_frame_height),
          preview.getHeight());
      // The Keyboard is rebuilt at the preview's own width and height so that its key bounds line
      // up pixel for pixel with what was drawn.
      for (Keyboard.Key key : new Keyboard(spec, preview.getWidth(), preview.getHeight()).getKeys()) {
        Rect r = key.bounds;
        // The specification and key label go into every assertion message, so a failure names the
        // layout and the key.
        String where = spec + " " + key.label;
        // The left edge at mid-height lies on the key outline, and it must equal LINE exactly, so
        // any blending there fails the test.
        assertEquals(where, LINE, preview.getPixel(r.left, r.centerY()));
        // Two pixels in from the left and three rows up from the exclusive bottom lies inside the
        // outline and below the label, where only the fill shows.
        assertEquals(where, SET_3_COLOR, preview.getPixel(r.left + 2, r.bottom - 3));
        assertTrue(where, countText(preview, r) > 0);
      }
    }
  }

  @Test
  public void transparencyFontAndFontSizeChangeTheDrawing() {
    KeyboardPreviewDrawable drawable = new KeyboardPreviewDrawable(resources,
        KeyboardSpecification.QWERTY_ALPHABET, TEXT, LINE, null, SET_3, 0, 255, 100);
    // Intrinsic width and height stand in for the bitmap size here, so they must match getPrview's
    // dimensions for the key bounds to line up.
    Rect full = new Rect(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    Rect key = new Keyboard(KeyboardSpecification.QWERTY_ALPHABET, full.width(), full.height())
        .getKeys().get(0).bounds;
    // This baseline shows that the fill is present before transparency changes, so the next check
    // tests the change itself.
    assertEquals(SET_3_COLOR, drawable.getPrview().getPixel(key.left + 2, key.bottom - 3));

    // Transparency 0 must clear the outline as well as the fill, so it scales the whole key
    // drawing and not only the background.
    drawable.setTransparency(0);
    assertEquals(Color.TRANSPARENT, drawable.getPrview().getPixel(key.left + 2, key.bottom - 3));
    assertEquals(Color.TRANSPARENT, drawable.getPrview().getPixel(key.left, key.centerY()));

    drawable.setFontSize(50);
    int small = countText(drawable.getPrview(), full);
    drawable.setFontSize(150);
    int large = countText(drawable.getPrview(), full);
    // Going from size 50 to 150 triples glyph height, so red label area should grow several times
    // over; requiring more than double leaves room for rasterising.
    assertTrue(small + " < " + large, small * 2 < large);

    // The font size stays at 150, so a different red-pixel count can only come from the new
    // typeface.
    drawable.setFont("fonts/JKG-M_3-compressed.ttf");
    assertNotEquals(large, countText(drawable.getPrview(), full));
  }

  @Test
  public void bridgePreviewTakesItsArgumentsInTheCallersOrder() {
    // MainActivity passes text colour, line colour, typeface, key background set id, font size.
    Bitmap preview = new AnytypePreviewDrawable(resources, KeyboardSpecification.GODAN_KANA,
        TEXT, LINE, null, SET_3, 100).getPrview();
    Rect key = new Keyboard(KeyboardSpecification.GODAN_KANA, preview.getWidth(), preview.getHeight())
        .getKeys().get(1).bounds;
    // The bridge class must land the line colour and the key set in the right places, or these
    // pixel checks fail.
    assertEquals(LINE, preview.getPixel(key.left, key.centerY()));
    assertEquals(SET_3_COLOR, preview.getPixel(key.left + 2, key.bottom - 3));
    assertTrue(countText(preview, key) > 0);
  }

  /** Pixels of the label colour, red, allowing for anti-aliased edges. */
  private static int countText(Bitmap bitmap, Rect rect) {
    int n = 0;
    for (int y = rect.top; y < rect.bottom; ++y) {
      for (int x = rect.left; x < rect.right; ++x) {
        int pixel = bitmap.getPixel(x, y);
        // Pure red passes and the fill fails on green 230. A label edge blended half and half with
        // the fill, about (227, 115, 100), still counts, while blue outline pixels never do.
        if (Color.red(pixel) > 190 && Color.green(pixel) < 160 && Color.blue(pixel) < 160) {
          ++n;
        }
      }
    }
    return n;
  }
}
