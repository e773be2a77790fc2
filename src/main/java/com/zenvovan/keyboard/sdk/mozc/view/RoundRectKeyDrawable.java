/*
 * Paints a raised key face in three passes on one shared Paint: the face shape in the shadow
 * colour one pixel lower, the gradient face over it, then a one-pixel highlight line under its top
 * edge. All geometry comes from the bounds minus the paddings, so one instance serves at any size.
 */
package com.zenvovan.keyboard.sdk.mozc.view;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A key face: a rounded rectangle inset by the paddings, filled top to bottom from the top colour to
 * the bottom colour, with a highlight line along its top and a shadow below it.
 */
public class RoundRectKeyDrawable extends Drawable {

  private final int leftPadding;
  private final int topPadding;
  private final int rightPadding;
  private final int bottomPadding;
  /**
   * Corner radius in canvas units for both axes; it also insets each end of the highlight line,
   * keeping the line on the straight part of the top edge.
   */
  private final int round;
  private final int topColor;
  private final int bottomColor;
  private final int highlightColor;
  private final int shadowColor;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

  public RoundRectKeyDrawable(int leftPadding, int topPadding, int rightPadding, int bottomPadding,
                              int round, int topColor, int bottomColor, int highlightColor,
                              int shadowColor) {
    this.leftPadding = leftPadding;
    this.topPadding = topPadding;
    this.rightPadding = rightPadding;
    this.bottomPadding = bottomPadding;
    this.round = round;
    this.topColor = topColor;
    this.bottomColor = bottomColor;
    this.highlightColor = highlightColor;
    this.shadowColor = shadowColor;
  }

  @Override
  public void draw(Canvas canvas) {
    // Example: bounds 0,0,100,60 with paddings 2,2,2,4 give a face from 2,2 to 98,56; the shadow
    // then spans 2,3 to 98,57, and with round 8 the highlight runs from x 10 to 90 at y 3.
    RectF rect = new RectF(getBounds().left + leftPadding, getBounds().top + topPadding,
        getBounds().right - rightPadding, getBounds().bottom - bottomPadding);
    // Paddings that meet or cross inside small bounds leave an empty rect, and then nothing is
    // drawn.
    if (rect.isEmpty()) {
      return;
    }
    // Cleared because a shader, when set, decides the fill instead of the colour.
    paint.setShader(null);
    paint.setColor(shadowColor);
    canvas.drawRoundRect(new RectF(rect.left, rect.top + 1, rect.right, rect.bottom + 1), round,
        round, paint);
    paint.setShader(new LinearGradient(0, rect.top, 0, rect.bottom, topColor, bottomColor,
        Shader.TileMode.CLAMP));
    canvas.drawRoundRect(rect, round, round, paint);
    paint.setShader(null);
    paint.setColor(highlightColor);
    canvas.drawLine(rect.left + round, rect.top + 1, rect.right - round, rect.top + 1, paint);
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
  }

  @Override
  public int getOpacity() {
    return PixelFormat.TRANSLUCENT;
  }
}
