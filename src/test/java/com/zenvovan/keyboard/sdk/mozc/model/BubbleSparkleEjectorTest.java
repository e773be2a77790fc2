/*
 * Checks that BubbleSparkleEjector adds the requested number of image views to the given container
 * at once. It also checks that they are gone once their fade ends, within one second of
 * main-looper time.
 */
package com.zenvovan.keyboard.sdk.mozc.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenvovan.keyboard.sdk.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BubbleSparkleEjectorTest {

  @Test
  public void imagesAreThrownOutAndRemovedWhenFaded() {
    Activity activity = Robolectric.setupActivity(Activity.class);
    FrameLayout root = new FrameLayout(activity);
    activity.setContentView(root);

    new BubbleSparkleEjector(activity, R.drawable.interactive_cat_3, 5)
        .animateBubblesAndSparklesEjection(100f, 50f, root);
    // The count of 5 given to the constructor becomes exactly five children.
    assertEquals(5, root.getChildCount());
    ImageView image = (ImageView) root.getChildAt(0);
    assertNotNull(image.getDrawable());

    // Advances the paused main looper clock one second so that the animations run to their end and
    // remove their views.
    ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    assertEquals(0, root.getChildCount());
    // The view kept from before shows that it faded fully to alpha 0 before being removed.
    assertEquals(0f, image.getAlpha(), 0f);
  }
}
