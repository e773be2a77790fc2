/*
 * Checks KeyboardUtil's enable and select flows and SnsUtil's share intent with the SDK started.
 * Enabling starts the input method settings for a result, and answers once onActivityResult gets
 * that request code. Selecting answers only on the second onWindowFocusChanged, the one that marks
 * the picker closing. The share test registers a chooser, then unwraps the ACTION_SEND intent and
 * checks its text and stream URI.
 */
package com.zenvovan.keyboard.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenvovan.keyboard.sdk.KeyboardSDK;
import com.zenvovan.keyboard.sdk.KeyboardSDKTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class KeyboardUtilTest {

    /**
     * Registers this app's input method as both installed and enabled; select decides whether the
     * default input method is this app's id or an unrelated one.
     */
    private static void installKeyboard(boolean select) {
        Application app = RuntimeEnvironment.getApplication();
        InputMethodInfo ime = new InputMethodInfo(app.getPackageName(), "KeyboardService", "Poikey", null);
        shadowOf(app.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(Collections.singletonList(ime));
        shadowOf(app.getSystemService(InputMethodManager.class)).setInputMethodInfoList(Collections.singletonList(ime));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, select ? ime.getId() : "other/.Ime");
    }

    @Test
    public void enableAnswersWhenSettingsReturnAndSelectWhenThePickerCloses() throws Exception {
        KeyboardSDKTest.start();
        KeyboardUtil util = KeyboardUtil.sharedInstance(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // One slot per flow; null means that flow has not answered yet.
        Boolean[] answer = {null, null};

        util.requestEnable(activity, enabled -> answer[0] = enabled);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, started.intent.getAction());
        // The keyboard appears only after settings opened. The enable answer is true although
        // another input method stays the default, so enabling ignores the default.
        installKeyboard(false);
        util.onActivityResult(started.requestCode);
        // The enable answer arrives asynchronously and needs a wait, while the select answer below
        // arrives synchronously.
        KeyboardSDKTest.await(() -> answer[0] != null);
        assertEquals(true, answer[0]);

        util.requestSelect(selected -> answer[1] = selected);
        util.onWindowFocusChanged(); // the picker opens
        installKeyboard(true);
        // No answer after the first focus change, even though this keyboard is already the
        // default.
        assertNull(answer[1]);
        util.onWindowFocusChanged(); // the picker closes
        // The second focus change answers, and true reflects the default input method set by
        // installKeyboard(true).
        assertEquals(true, answer[1]);
    }

    @Test
    public void shareSendsTheSdkShareStringAndTheImageThroughTheFileProvider() throws Exception {
        KeyboardSDK sdk = KeyboardSDKTest.start();
        // The SDK share string is what reaches EXTRA_TEXT, even though share below is passed
        // "text".
        sdk.setShareString("Poikey theme!");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment fragment = new Fragment();
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        ResolveInfo chooserApp = new ResolveInfo();
        chooserApp.activityInfo = new ActivityInfo();
        chooserApp.activityInfo.packageName = "android";
        chooserApp.activityInfo.name = "ChooserActivity";
        // Registers a handler for ACTION_CHOOSER so the package manager can resolve the chooser
        // intent.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooserApp);

        SnsUtil.INSTANCE.share(fragment, "Share", "Subject", "text", "theme.jpg", 7);
        // The SEND intent is wrapped in the chooser's EXTRA_INTENT, so it is read from there.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Poikey theme!", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI is the provider authority, then the share path, then the file name passed
        // to share.
        assertEquals("content://com.zenvovan.anytype.provider/share/theme.jpg", stream.toString());
    }
}
