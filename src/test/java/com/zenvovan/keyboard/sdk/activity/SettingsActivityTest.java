/*
 * Tests the settings screen, opened with a plain intent once the SDK shared instance exists. The
 * helpers move between pages by clicking a preference by key and idling the main looper, and they
 * read the current page as the fragment in R.id.container. The tests check that choices land in
 * default shared preferences where ClientSidePreference reads them, that seek bar positions are
 * stored as an offset value, that a preference listener can veto a change, that input-support
 * switches reach the ad manager, that landscape rows follow the portrait-for-landscape switch, and
 * that clearing conversion history removes what the conversion engine learned.
 */
package com.zenvovan.keyboard.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.norbemex.sdk.AdManager;
import com.norbemex.sdk.InitializePoikeyParameter;
import com.zenvovan.keyboard.sdk.KeyboardSDK;
import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.fragment.settings.SettingsFragment;
import com.zenvovan.keyboard.sdk.fragment.settings.SettingsMainFragment;
import com.zenvovan.keyboard.sdk.mozc.preference.ClientSidePreference;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.Command;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.Input;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.KeyEvent;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands.SessionCommand;
import com.zenvovan.keyboard.sdk.mozc.session.SessionExecutor;
import com.zenvovan.keyboard.sdk.mozc.session.SessionHandler;
import com.zenvovan.keyboard.sdk.mozc.session.SessionHandlerFactory;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen as MainActivity's "openAndroidSettingsActivity" opens it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SettingsActivity activity;

    @Before
    public void open() {
        // The SDK shared instance is created with the application context before the activity is
        // built.
        KeyboardSDK.Companion.sharedInstance(context);
        activity = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(context, SettingsActivity.class)).setup().get();
    }

    @Test
    public void opensMainPageAndKeyboardPageStoresLayoutWhereGetCurrentSettingReadsIt() {
        SettingsFragment main = page();
        assertTrue(main instanceof SettingsMainFragment);
        assertNotNull(main.findPreference("pref_dictionary"));

        open("pref_keyboard");
        assertEquals("SDK_KEYBOARD", page().getTag());
        page().findPreference("pref_portrait_keyboard_layout_key").performClick();
        AlertDialog dialog = latestDialog();
        // Position 1 is the second entry in the dialog's layout list.
        dialog.getListView().performItemClick(null, 1, 1); // QWERTY
        // Lets the dialog close and the page refresh before the seek bar is looked up in the list.
        idle();
        SeekBar flickSensitivity = page().getListView().findViewById(R.id.pref_seekbar_seekbar);
        // Position 15 is stored as 15 - 10 = 5, as the assertion below shows.
        flickSensitivity.setProgress(15);
        // Setting the progress does not store anything by itself. The value is written when
        // tracking stops, so the listener is called as a finished drag would call it.
        shadowOf(flickSensitivity).getOnSeekBarChangeListener().onStopTrackingTouch(flickSensitivity);
        // A fresh ClientSidePreference reads straight from default shared preferences for
        // portrait. This shows the settings page and the keyboard agree on both the keys and the
        // value forms.
        ClientSidePreference setting = new ClientSidePreference(
                PreferenceManager.getDefaultSharedPreferences(context), context.getResources(),
                Configuration.ORIENTATION_PORTRAIT);
        assertEquals(ClientSidePreference.KeyboardLayout.QWERTY, setting.getKeyboardLayout());
        assertEquals(5, setting.getFlickSensitivity()); // -10 .. 10

        // Up goes back to the main page
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        // Lets the back-stack pop finish before the page is checked.
        idle();
        assertTrue(page() instanceof SettingsMainFragment);
    }

    @Test
    public void recreatedScreenShowsOnePage() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(context, SettingsActivity.class)).setup().recreate();
        // A single fragment after recreation means the restored page was not joined by a new main
        // page.
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void seekBarStoresItsValueUnlessTheListenerVetoesIt() {
        open("pref_keyboard");
        Preference flickSensitivity = page().findPreference("pref_portrait_flick_sensitivity_key");
        SeekBar seekBar = page().getListView().findViewById(R.id.pref_seekbar_seekbar);
        // A listener that returns true lets the change through, so position 15 is stored as 5.
        flickSensitivity.setOnPreferenceChangeListener((preference, value) -> true);
        seekBar.setProgress(15);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("pref_portrait_flick_sensitivity_key", 0));

        // A listener that returns false vetoes the change: position 2, which would be stored as
        // -8, leaves the stored 5 in place.
        flickSensitivity.setOnPreferenceChangeListener((preference, value) -> false);
        seekBar.setProgress(2);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(5, PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("pref_portrait_flick_sensitivity_key", 0));
    }

    @Test
    public void inputSupportReachesAdManagerAndMultiSelectStoresEachEntryUnderItsKey() {
        // The ad manager is initialised before the page opens; the animation switch is then read
        // back from AdManager.INSTANCE.
        AdManager.initPoikey(context, InitializePoikeyParameter.newBuilder()
                .setParams("k", "d", false).build());
        open("pref_input_support");
        page().findPreference("pref_use_animation_key").performClick();
        assertTrue(AdManager.INSTANCE.getAnimationEnable());

        page().findPreference("pref_key_display").performClick();
        AlertDialog dialog = latestDialog();
        // Clicking item 0 turns the flick guide off, and the positive button commits the choice.
        // Popup feedback is untouched and stays true, so each entry is stored under its own key.
        dialog.getListView().performItemClick(null, 0, 0); // flick guide off
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_show_flick_guide_key", true));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pref_popup_feedback_key", false));
    }

    @Test
    public void landscapeRowsHideWhilePortraitSettingsAreUsedForLandscape() {
        open("pref_keyboard");
        String[] landscapeKeys = {"pref_landscape_keyboard_layout_key", "pref_landscape_input_style_key",
                "pref_landscape_qwerty_layout_for_alphabet_key", "pref_landscape_flick_sensitivity_key",
                "pref_landscape_layout_adjustment_key", "pref_landscape_keyboard_height_ratio_key"};
        // On opening, every landscape row is hidden while portrait settings serve for landscape.
        for (String key : landscapeKeys) {
            assertFalse(key, page().findPreference(key).isVisible());
        }
        // Clicking the switch shows every landscape row.
        page().findPreference("pref_use_portrait_keyboard_settings_for_landscape_key").performClick();
        for (String key : landscapeKeys) {
            assertTrue(key, page().findPreference(key).isVisible());
        }
    }

    @Test
    public void confirmingClearConversionHistoryClearsIt() throws Exception {
        // This engine is separate from the one the settings page drives through SessionExecutor.
        // The clear still shows up here, so both must read the same stored history.
        SessionHandler engine = new SessionHandlerFactory(context).create();
        engine.initialize(context);
        long session = engine.evalCommand(new Command(new Input().setType(Input.CommandType.CREATE_SESSION),
                null)).getOutput().getId();
        // Typing q then z and submitting teaches the engine "qz", so a later "q" also predicts it.
        for (char c : "qz".toCharArray()) {
            engine.evalCommand(new Command(new Input().setType(Input.CommandType.SEND_KEY).setId(session)
                    .setKey(new KeyEvent().setKeyCode(c)), null));
        }
        engine.evalCommand(new Command(new Input().setType(Input.CommandType.SEND_COMMAND).setId(session)
                .setCommand(new SessionCommand(SessionCommand.CommandType.SUBMIT)), null));
        assertEquals(2, candidateCount(engine, session)); // "q", and "qz" predicted

        open("pref_dictionary");
        page().findPreference("pref_clear_conversion_history").performClick();
        // The positive button confirms, and the clear is handed to the session executor.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The clears run on the executor's thread; a request sent after them returns after them.
        AtomicBoolean done = new AtomicBoolean();
        // The submitted callback ignores its arguments and only marks that the executor's queue
        // has drained up to this point.
        SessionExecutor.getInstanceInitializedIfNecessary(new SessionHandlerFactory(context), context)
                .submit((command, keyEvent) -> done.set(true));
        // Ten-second limit. Each pass sleeps and then idles, in case the callback reaches the test
        // through the main looper.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.get()) {
            assertTrue(System.currentTimeMillis() < deadline);
            Thread.sleep(5);
            idle();
        }
        // Only "q" is left, so the count drops from 2 to 1.
        assertEquals(1, candidateCount(engine, session));
    }

    /**
     * RESET_CONTEXT first, so the earlier submission does not carry into this lookup. Then a
     * single 'q' is sent, and the count covers all candidate words for that input.
     */
    private static int candidateCount(SessionHandler engine, long session) {
        engine.evalCommand(new Command(new Input().setType(Input.CommandType.SEND_COMMAND).setId(session)
                .setCommand(new SessionCommand(SessionCommand.CommandType.RESET_CONTEXT)), null));
        return engine.evalCommand(new Command(new Input().setType(Input.CommandType.SEND_KEY).setId(session)
                .setKey(new KeyEvent().setKeyCode('q')), null)).getOutput().getAllCandidateWords()
                .getCandidatesCount();
    }

    /**
     * Clicking a header preference replaces the page, and idle commits that transaction so page()
     * sees the new fragment.
     */
    private void open(String key) {
        page().findPreference(key).performClick();
        idle();
    }

    private SettingsFragment page() {
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Idles first so a dialog shown through a posted click is on screen. It fails if the latest
     * dialog is not showing, and the cast fails if it is not an AlertDialog.
     */
    private static AlertDialog latestDialog() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (AlertDialog) dialog;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
