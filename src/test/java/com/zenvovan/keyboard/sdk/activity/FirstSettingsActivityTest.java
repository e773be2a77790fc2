/*
 * Tests the first-run setup screen, where the user pages through input styles in a ViewPager,
 * picks a keyboard layout and presses next. The tests check that the choice is written to default
 * shared preferences under the portrait keys and that the activity finishes with RESULT_OK. They
 * also check that paging updates the description text and that recreating the activity does not
 * stack a second fragment.
 */
package com.zenvovan.keyboard.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.zenvovan.keyboard.sdk.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FirstSettingsActivityTest {

  @Test
  public void nextStoresTheChosenLayoutAndFinishesWithResultOk() {
    FirstSettingsActivity activity =
        Robolectric.buildActivity(FirstSettingsActivity.class).setup().get();
    ViewPager pager = activity.findViewById(R.id.input_style_view_pager);
    // The pager has two pages. The result code starts at 0, RESULT_CANCELED, before any choice is
    // made.
    assertEquals(2, pager.getAdapter().getCount());
    assertEquals(0, shadowOf(activity).getResultCode());

    activity.findViewById(R.id.input_style_right_side_view).performClick();
    activity.findViewById(R.id.input_style_right_side_view).performClick(); // stays on the last page
    activity.findViewById(R.id.english_qwerty_layout).performClick();
    // The second click on the right side left the pager on index 1, its last page, instead of
    // moving past it.
    assertEquals(1, pager.getCurrentItem());
    activity.findViewById(R.id.next_button).performClick();

    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    assertEquals("QWERTY", preferences.getString("pref_portrait_keyboard_layout_key", null));
    // Choosing page 1 with the QWERTY layout stores this input style and turns on the
    // QWERTY-for-alphabet flag.
    assertEquals("TOGGLE_FLICK", preferences.getString("pref_portrait_input_style_key", null));
    assertTrue(preferences.getBoolean("pref_portrait_qwerty_layout_for_alphabet_key", false));
    assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    assertTrue(activity.isFinishing());
  }

  @Test
  public void swipingShowsThePageDescription() {
    FirstSettingsActivity activity =
        Robolectric.buildActivity(FirstSettingsActivity.class).setup().get();
    ViewPager pager = activity.findViewById(R.id.input_style_view_pager);
    activity.findViewById(R.id.input_style_right_side_view).performClick();
    // Advancing the clock one second lets the scroll work that the click posted run.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // No frames are drawn here; each draw would advance the pager's scroll until it settles.
    pager.computeScroll();
    pager.computeScroll();
    // Drains the main looper so anything the page change posted has run before the description is
    // read.
    shadowOf(Looper.getMainLooper()).idle();

    TextView description = activity.findViewById(R.id.input_style_description);
    // Compares only the start of the text, so only the layout name at the front is pinned and the
    // rest of the description may change.
    assertTrue(description.getText().toString().startsWith("QWERTY"));
  }

  @Test
  public void recreatedScreenShowsOnePage() {
    FirstSettingsActivity activity =
        Robolectric.buildActivity(FirstSettingsActivity.class).setup().recreate().get();
    // Recreating restores the saved fragment. A count of one shows the activity does not add a
    // fresh fragment on top of the restored one.
    assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
  }
}
