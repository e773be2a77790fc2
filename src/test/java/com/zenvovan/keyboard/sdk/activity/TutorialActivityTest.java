/*
 * Drives TutorialActivity under Robolectric through its opt-in, keyboard activation and
 * first-settings pages, and checks which fragment is showing, what lands in the
 * "KeyboardPreferences" store and which entries are added to the tracked events list. setUp nulls
 * the self-typed static singletons and serves a small PNG from a local BannerServer whose URL goes
 * into a system property; tearDown undoes both. Tests start the activity with launch or
 * buildActivity, find pages by their class-name tag, and advance the paused main looper with
 * afterSeconds to reach timed steps. installKeyboard fakes the system input method lists before a
 * launch, or before a simulated return from the system settings.
 */
package com.zenvovan.keyboard.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.adjust.sdk.Adjust;
import com.zenvovan.keyboard.sdk.KeyboardSDK;
import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.database.DatabaseManager;
import com.zenvovan.keyboard.sdk.fragment.settings.FirstSettingsFragment;
import com.zenvovan.keyboard.sdk.fragment.tutorial.TutorialActivateKeyboardFragment;
import com.zenvovan.keyboard.sdk.fragment.tutorial.TutorialDialogFragment;
import com.zenvovan.keyboard.sdk.fragment.tutorial.TutorialOptInFragment;
import com.zenvovan.keyboard.sdk.server.BannerServer;
import com.zenvovan.keyboard.sdk.util.KeyboardUtil;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

  private static final String TERMS = "https://terms.example/tos";
  /**
   * Fields are built per test instance, so keyboardPreferences reads the same store the activity
   * writes in the current test's application.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  private final SharedPreferences keyboardPreferences =
      app.getSharedPreferences("KeyboardPreferences", 0);
  /**
   * Serves byte arrays at paths given to put, reachable through url(path); it is started and
   * stopped around every test.
   */
  private final BannerServer banner = new BannerServer();

  @Before
  public void setUp() throws Exception {
    // These singletons keep the first context for the process; each test has its own application.
    for (Class<?> c : new Class<?>[] {KeyboardSDK.class, DatabaseManager.class, KeyboardUtil.class}) {
      // Any static field typed as its own class is cleared whatever its name, so the next lookup
      // builds a new instance on this test's application instead of an earlier one.
      for (Field f : c.getDeclaredFields()) {
        if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
          f.setAccessible(true);
          f.set(null, null);
        }
      }
    }
    // An 8 by 8 ARGB bitmap compressed to PNG at quality 100 gives real image bytes to serve as
    // the banner.
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
    banner.put("/banner.png", png.toByteArray());
    banner.start();
    // Must be set before any launch, since the activity reads it; tearDown clears it so it does
    // not reach other test classes.
    System.setProperty("keyboard.sdk.banner.url", banner.url("/banner.png"));
  }

  @After
  public void tearDown() {
    System.clearProperty("keyboard.sdk.banner.url");
    banner.stop();
  }

  /**
   * The privacy URL is always added; the terms URL only when non-null, and a null one makes the
   * activity skip the opt-in page. setup() runs create, start, resume and makes the activity
   * visible.
   */
  private TutorialActivity launch(String termOfUseUrl) {
    Intent intent = new Intent(app, TutorialActivity.class)
        .putExtra("privacy_policy_url", "https://terms.example/privacy");
    if (termOfUseUrl != null) {
      intent.putExtra("term_of_use_url", termOfUseUrl);
    }
    return Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
  }

  private static Fragment byTag(TutorialActivity activity, Class<?> type) {
    // Returns null when no fragment with that tag is in the activity's manager, so assertNull
    // means the page was never added or has been removed.
    return activity.getSupportFragmentManager().findFragmentByTag(type.getName());
  }

  private void afterSeconds(double seconds) {
    // Runs main-looper tasks that fall due within the span; seconds are truncated to milliseconds,
    // e.g. 3.5 becomes 3500. Calls add up, so the timing comments in the tests count from launch.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
  }

  /** Puts this app's input method in the system lists; selected makes it the default one. */
  private void installKeyboard(boolean enabled, boolean selected) {
    // Built on this app's package, so the activity sees its own input method in the lists.
    InputMethodInfo ime =
        new InputMethodInfo(app.getPackageName(), "com.example.poikey.Ime", "Poikey", null);
    InputMethodManager imm = app.getSystemService(InputMethodManager.class);
    shadowOf(imm).setInputMethodInfoList(Collections.singletonList(ime));
    shadowOf(imm).setEnabledInputMethodInfoList(
        enabled ? Collections.singletonList(ime) : Collections.emptyList());
    // ime.getId() is the package plus service class; the other id stands for a different keyboard,
    // so the selected check fails.
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
        selected ? ime.getId() : "other/.Ime");
  }

  @Test
  public void withoutTermsUrlTheActivationPageOpensDirectly() {
    TutorialActivity activity = launch(null);

    assertTrue(byTag(activity, TutorialActivateKeyboardFragment.class).isAdded());
    assertNull(byTag(activity, TutorialOptInFragment.class));
    // Result code 0 is RESULT_CANCELED, meaning no result was set.
    assertEquals(0, shadowOf(activity).getResultCode());
  }

  @Test
  public void agreeingStoresTheAgreementAndOpensTheActivationPage() {
    // The privacy URL may be missing: the body then links only the terms.
    Intent intent = new Intent(app, TutorialActivity.class).putExtra("term_of_use_url", TERMS);
    // Built directly rather than through launch, because launch always adds the privacy URL.
    TutorialActivity activity =
        Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
    Fragment optIn = byTag(activity, TutorialOptInFragment.class);
    TextView body = optIn.getView().findViewById(R.id.text_term_body);
    URLSpan[] links = ((Spanned) body.getText()).getSpans(0, body.length(), URLSpan.class);
    // With no privacy URL, the first URLSpan in the body is expected to be the terms link.
    assertEquals(TERMS, links[0].getURL());

    optIn.getView().findViewById(R.id.agree_button).performClick();
    // Idling lets the click's fragment transaction finish before the page lookups.
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(keyboardPreferences.getBoolean("isTermOfUseAgreed", false));
    assertNull(byTag(activity, TutorialOptInFragment.class));
    assertTrue(byTag(activity, TutorialActivateKeyboardFragment.class).isAdded());
    // Once agreed, a later start skips the opt-in page.
    TutorialActivity again = launch(TERMS);
    // The agreement flag persists in the shared preferences within this test, so this second start
    // goes straight to activation even though a terms URL is passed.
    assertTrue(byTag(again, TutorialActivateKeyboardFragment.class).isAdded());
  }

  @Test
  public void promotionOverlayOpensTheStoreOrCloses() {
    ViewGroup page = (ViewGroup) byTag(launch(TERMS), TutorialOptInFragment.class).getView();
    // The overlay is found by position: second-to-last child of the opt-in root, with the last
    // child acting as its close control. Reordering those children in the layout breaks this test.
    View promotion = page.getChildAt(page.getChildCount() - 2);
    promotion.performClick();
    // The next started activity is a VIEW intent whose "id" query parameter names the store
    // package.
    Intent store = shadowOf(app).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("com.zenvovan.poikey", store.getData().getQueryParameter("id"));
    assertEquals(View.GONE, promotion.getVisibility());

    // A fresh launch brings the overlay back; closing it hides the last three children of the
    // page.
    page = (ViewGroup) byTag(launch(TERMS), TutorialOptInFragment.class).getView();
    page.getChildAt(page.getChildCount() - 1).performClick();
    assertEquals(View.GONE, page.getChildAt(page.getChildCount() - 2).getVisibility());
    assertEquals(View.GONE, page.getChildAt(page.getChildCount() - 3).getVisibility());
    assertEquals(View.GONE, page.getChildAt(page.getChildCount() - 1).getVisibility());
  }

  @Test
  public void recreatedTutorialShowsOneStep() {
    Intent intent = new Intent(app, TutorialActivity.class);
    TutorialActivity activity =
        Robolectric.buildActivity(TutorialActivity.class, intent).setup().recreate().get();
    assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
  }

  @Test
  public void enabledAndSelectedKeyboardAdvancesToFirstSettings() {
    installKeyboard(true, true);
    // The tracked events list may already hold entries from earlier tests, so counts are compared
    // against this baseline rather than zero.
    int selectEvents = Collections.frequency(Adjust.getTrackedEvents(), "6x7uwo");
    TutorialActivity activity = launch(null);

    // Timeline with the keyboard already enabled and selected: nothing at 1 s, first settings
    // added by 4.5 s.
    afterSeconds(1); // enable: already done; select comes next
    assertNull(byTag(activity, FirstSettingsFragment.class));
    afterSeconds(3.5); // select, then first setting
    assertTrue(byTag(activity, FirstSettingsFragment.class).isAdded());
    // After the last step the saved step equals the number of states, one past the last ordinal.
    assertEquals(TutorialActivateKeyboardFragment.State.values().length,
        keyboardPreferences.getInt("tutorialStep", 0));
    assertTrue(Adjust.getTrackedEvents().contains("pb96ev"));
    // The select token is counted exactly once more, even though the keyboard was already
    // selected.
    assertEquals(selectEvents + 1, Collections.frequency(Adjust.getTrackedEvents(), "6x7uwo"));
  }

  @Test
  public void firstSettingsButtonTappedTwiceBeforeTheAutomaticStepOpensOnePage() {
    installKeyboard(true, true);
    int firstSettingEvents = Collections.frequency(Adjust.getTrackedEvents(), "pb96ev");
    TutorialActivity activity = launch(null);
    // At 2.5 s the automatic step is due at 3 s; two quick clicks plus 2 s more let both the
    // manual and the automatic paths run.
    afterSeconds(2.5); // the first-settings step is due half a second later
    View button = byTag(activity, TutorialActivateKeyboardFragment.class).getView()
        .findViewById(R.id.first_setting_button);
    button.performClick();
    button.performClick();
    afterSeconds(2);

    // Exactly one FirstSettingsFragment and one more first-settings event, however many triggers
    // fired.
    assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
        .filter(f -> f instanceof FirstSettingsFragment).count());
    assertEquals(firstSettingEvents + 1, Collections.frequency(Adjust.getTrackedEvents(), "pb96ev"));
  }

  @Test
  public void enableAndSelectStepsGoThroughSettingsAndPicker() {
    // Neither enabled nor selected, so the tutorial starts at the enable step.
    installKeyboard(false, false);
    TutorialActivity activity = launch(null);
    Fragment page = byTag(activity, TutorialActivateKeyboardFragment.class);

    afterSeconds(1);
    // The step dialog lives in the page's child fragment manager, tagged with its class name.
    DialogFragment dialog = (DialogFragment)
        page.getChildFragmentManager().findFragmentByTag(TutorialDialogFragment.class.getName());
    assertEquals(1, keyboardPreferences.getInt("tutorialStepDetail", 0));
    dialog.getDialog().findViewById(R.id.button).performClick();
    // The dialog button starts the system input method settings for a result.
    ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.intent.getAction());

    // The user turns the keyboard on in the system settings and comes back.
    installKeyboard(true, false);
    // The keyboard is installed as enabled before the result arrives, so the check on return sees
    // it on.
    shadowOf(activity).receiveResult(settings.intent, 0, null);
    afterSeconds(0.3);
    assertEquals(2, keyboardPreferences.getInt("tutorialStepDetail", 0));
    // The saved step moves to one past BEFORE_SELECT.
    assertEquals(TutorialActivateKeyboardFragment.State.BEFORE_SELECT.ordinal() + 1,
        keyboardPreferences.getInt("tutorialStep", 0));

    // The picker opens (focus lost) and closes with this keyboard chosen (focus back).
    afterSeconds(1);
    installKeyboard(true, true);
    // Losing and then regaining focus stands for the picker opening and closing; first settings
    // follows only after another second.
    activity.onWindowFocusChanged(false);
    activity.onWindowFocusChanged(true);
    assertNull(byTag(activity, FirstSettingsFragment.class));
    afterSeconds(1);
    assertTrue(byTag(activity, FirstSettingsFragment.class).isAdded());
  }
}
