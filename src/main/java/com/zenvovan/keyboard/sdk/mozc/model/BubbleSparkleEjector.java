/*
 * Spawns a burst of short-lived image views at a point and flings each one outward in a random
 * direction while it fades. Every call to animateBubblesAndSparklesEjection adds count new views
 * to the given root. Each view gets its own random angle, distance and scale, and the platform's
 * view property animator moves it. The end listener of each animation takes its view back out, so
 * the root holds the images only while they fly. One Random instance serves every call on the same
 * ejector.
 */
package com.zenvovan.keyboard.sdk.mozc.model;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Random;

/**
 * Throws copies of one image out from a point in all directions, fading them out, as the effect of
 * an interactive image set.
 */
public class BubbleSparkleEjector {

  /**
   * Length of each image's flight and fade; all images of one burst start together and end
   * together.
   */
  private static final long DURATION_MILLIS = 800;
  /** Size of one image, and how far at most it flies, in dp. */
  private static final float IMAGE_SIZE_DP = 24f;
  private static final float MAX_DISTANCE_DP = 120f;

  private final Context context;
  private final int drawableResId;
  private final int count;
  private final Random random = new Random();

  public BubbleSparkleEjector(Context context, int drawableResId, int count) {
    this.context = context;
    this.drawableResId = drawableResId;
    this.count = count;
  }

  /**
   * Adds the images to {@code root} centred on ({@code x}, {@code y}), in root's coordinates, and
   * removes each when its animation ends.
   */
  public void animateBubblesAndSparklesEjection(float x, float y, final ViewGroup root) {
    // With no context no view can be made or sized, so the call adds nothing.
    if (context == null) {
      return;
    }
    float density = context.getResources().getDisplayMetrics().density;
    // Pixel size of each image: 24 dp at density 2.0 gives 48 px.
    int size = Math.round(IMAGE_SIZE_DP * density);
    for (int i = 0; i < count; ++i) {
      final ImageView imageView = new ImageView(context);
      imageView.setImageResource(drawableResId);
      // Subtracting half the size puts the image's centre, not its top-left corner, on the given
      // point.
      imageView.setX(x - size / 2f);
      imageView.setY(y - size / 2f);
      root.addView(imageView, new ViewGroup.LayoutParams(size, size));
      double angle = random.nextDouble() * 2 * Math.PI;
      // Between 30% and 100% of the maximum distance: at density 2.0 that is 72 px to 240 px.
      float distance = (0.3f + 0.7f * random.nextFloat()) * MAX_DISTANCE_DP * density;
      // From 0.5 up to 1.5 times the original size.
      float scale = 0.5f + random.nextFloat();
      imageView.animate()
          .translationXBy((float) Math.cos(angle) * distance)
          .translationYBy((float) Math.sin(angle) * distance)
          .scaleX(scale)
          .scaleY(scale)
          .alpha(0f)
          .setDuration(DURATION_MILLIS)
          .setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
              // Each listener captures its own view, so each image is removed when its own
              // animation ends.
              root.removeView(imageView);
            }
          });
    }
  }
}
