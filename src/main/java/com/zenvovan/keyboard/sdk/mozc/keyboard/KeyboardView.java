/*
 * Custom View that paints the current Keyboard in layers: the skin's window background, then the
 * key backgrounds through KeyboardViewBackgroundSurface, then the labels. It also turns touches
 * into KeyEventHandler calls, finding the key under the finger by scanning key bounds. The key
 * pressed on touch down is kept in pressedKey, and touch up sends the key only when it lands on
 * that same key; otherwise it sends a cancel. Function labels map to integer resources shared with
 * PrimaryKeyCodeConverter, and every other key sends its first code point. Without a handler,
 * touches are not handled.
 */
package com.zenvovan.keyboard.sdk.mozc.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.google.common.base.Optional;
import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.mozc.view.Skin;

import java.util.Collections;

/**
 * Draws a {@link Keyboard} with the skin (as the keyboard preview does) and sends the key under a
 * touch to the {@link KeyEventHandler}: pressed on touch down, sent when released on the same key.
 */
public class KeyboardView extends View {

  /** A label's text size, in parts of its key's height, at font size 100. */
  private static final float LABEL_SIZE_RATIO = 0.35f;

  /**
   * Null until setKeyboard is called; drawing keys and hit-testing do nothing while it is null.
   */
  private Keyboard keyboard;
  private Skin skin = Skin.getFallbackInstance();
  private KeyEventHandler keyEventHandler;
  private EditorInfo editorInfo = new EditorInfo();
  private boolean globeButtonEnabled;
  private int flickSensitivity;
  private boolean popupEnabled = true;
  private final KeyboardViewBackgroundSurface backgroundSurface;
  private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  /**
   * The key under the touch down, or null; cleared on touch up and on cancel.
   */
  private Keyboard.Key pressedKey;

  public KeyboardView(Context context) {
    this(context, null);
  }

  public KeyboardView(Context context, AttributeSet attrs) {
    super(context, attrs);
    backgroundSurface = new KeyboardViewBackgroundSurface(getResources());
    textPaint.setTextAlign(Paint.Align.CENTER);
  }

  public Keyboard getKeyboard() {
    return keyboard;
  }

  public void setKeyboard(Keyboard keyboard) {
    this.keyboard = keyboard;
    invalidate();
  }

  public boolean isGlobeButtonEnabled() {
    return globeButtonEnabled;
  }

  public void setGlobeButtonEnabled(boolean globeButtonEnabled) {
    this.globeButtonEnabled = globeButtonEnabled;
  }

  public void setEditorInfo(EditorInfo editorInfo) {
    this.editorInfo = editorInfo;
  }

  public void setKeyEventHandler(KeyEventHandler keyEventHandler) {
    this.keyEventHandler = keyEventHandler;
  }

  public void setSkin(Skin skin) {
    // Null falls back to the fallback skin, so onDraw can always read the skin's fields.
    this.skin = skin == null ? Skin.getFallbackInstance() : skin;
    invalidate();
  }

  public void setFlickSensitivity(int flickSensitivity) {
    this.flickSensitivity = flickSensitivity;
  }

  public void setPopupEnabled(boolean popupEnabled) {
    this.popupEnabled = popupEnabled;
  }

  /** The code a key sends: a function key's code, or the first character of its label. */
  public int getKeyCode(Keyboard.Key key) {
    Resources resources = getResources();
    // Matches on the label text, so a label changed in Keyboard must change here too or it falls
    // to the default; e.g. "?123" and "☆123" share the symbol code, and "空白" and "space" both send
    // 32.
    switch (key.label) {
      case "⌫":
        return resources.getInteger(R.integer.key_backspace);
      case "改行":
        return resources.getInteger(R.integer.key_enter);
      case "←":
        return resources.getInteger(R.integer.key_left);
      case "→":
        return resources.getInteger(R.integer.key_right);
      case "ABC":
        return resources.getInteger(R.integer.key_chartype_to_abc);
      case "あA":
        return resources.getInteger(R.integer.key_chartype_to_kana);
      case "☆123":
      case "?123":
        return resources.getInteger(R.integer.key_symbol_punctuation);
      case "⇧":
        return resources.getInteger(R.integer.key_capslock);
      case "=\\<":
        return resources.getInteger(R.integer.key_alt);
      case "空白":
      case "space":
        return ' ';
      default:
        // e.g. "q" sends 113, and "DEF" sends 68, the code of D.
        return key.label.codePointAt(0);
    }
  }

  private Keyboard.Key keyAt(float x, float y) {
    if (keyboard == null) {
      return null;
    }
    // The first key in row order whose bounds contain the point wins; Rect.contains excludes the
    // right and bottom edges, so a shared edge belongs to one key only.
    for (Keyboard.Key key : keyboard.getKeys()) {
      if (key.bounds.contains((int) x, (int) y)) {
        return key;
      }
    }
    return null;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (keyEventHandler == null) {
      return false;
    }
    // The key is looked up for every action, so ACTION_UP compares the key under the finger at
    // release with the one that was pressed.
    Keyboard.Key key = keyAt(event.getX(), event.getY());
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        pressedKey = key;
        if (key != null) {
          int code = getKeyCode(key);
          // Only the backspace code repeats while held.
          keyEventHandler.sendPress(code,
              code == getResources().getInteger(R.integer.key_backspace));
        }
        // Down is consumed even off every key, so the view keeps getting the rest of the gesture.
        return true;
      case MotionEvent.ACTION_UP:
        if (pressedKey != null) {
          if (pressedKey == key) {
            keyEventHandler.sendKey(getKeyCode(key));
          } else {
            // Releasing on another key, or outside all keys, sends a cancel instead of either key.
            keyEventHandler.sendCancel();
          }
        }
        pressedKey = null;
        return true;
      case MotionEvent.ACTION_CANCEL:
        if (pressedKey != null) {
          keyEventHandler.sendCancel();
        }
        pressedKey = null;
        return true;
      default:
        // Moves and other actions are consumed without effect; sliding never changes pressedKey.
        return true;
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    if (skin.windowBackgroundDrawable != null) {
      skin.windowBackgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
      skin.windowBackgroundDrawable.draw(canvas);
    }
    if (keyboard == null) {
      return;
    }
    // The surface is given the current keyboard and skin before every draw, so changes to either
    // show at the next invalidate.
    backgroundSurface.reset(Optional.of(keyboard), Collections.emptySet(), skin);
    backgroundSurface.draw(canvas);
    textPaint.setColor(skin.keyIconMainColor);
    // A named typeface is read from the assets on every draw; without a name the default typeface
    // is used.
    textPaint.setTypeface(skin.typefaceName != null
        ? Typeface.createFromAsset(getResources().getAssets(), skin.typefaceName)
        : Typeface.DEFAULT);
    drawLabels(canvas, keyboard, skin, textPaint);
  }

  /**
   * Draws each key's label at the skin's font size with the paint (its colour, font and centre
   * alignment set by the caller): the label's centre on the key's centre; the guide, half as big,
   * above it.
   */
  public static void drawLabels(Canvas canvas, Keyboard keyboard, Skin skin, Paint textPaint) {
    for (Keyboard.Key key : keyboard.getKeys()) {
      Rect bounds = key.bounds;
      // Size follows key height and the skin's percentage font size; e.g. a 62 px key gives 21.7
      // px at size 100 and 26.04 px at size 120.
      float labelSize = bounds.height() * LABEL_SIZE_RATIO * skin.fontSize / 100f;
      textPaint.setTextSize(labelSize);
      // Ascent is negative and descent positive, so subtracting their mean centres the text
      // vertically; e.g. ascent -20 and descent 5 put the baseline 7.5 px below the centre.
      float baseline = bounds.exactCenterY() - (textPaint.ascent() + textPaint.descent()) / 2;
      canvas.drawText(key.label, bounds.exactCenterX(), baseline, textPaint);
      if (key.flickGuide != null) {
        textPaint.setTextSize(labelSize / 2);
        // The guide's baseline sits 0.6 label sizes below the key top; e.g. a 21.7 px label gives
        // a 10.85 px guide at top + 13.02.
        canvas.drawText(key.flickGuide, bounds.exactCenterX(), bounds.top + labelSize * 0.6f,
            textPaint);
      }
    }
  }
}
