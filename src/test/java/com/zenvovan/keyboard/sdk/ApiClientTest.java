/*
 * Robolectric tests for the keyboard SDK's API client against a loopback SdkApiServer. Before each
 * test the server starts with a fixed 16-byte key and IV, and the URL, symbol, token, key and IV
 * are published as keyboard.sdk.* system properties. After each test the server stops and all five
 * properties are cleared. Tests change server.config or the properties, start the SDK through
 * KeyboardSDKTest, and wait for the callback results with await. install clears the SDK database
 * and marks the keyboard as enabled and selected, so each call acts like a new install.
 */
package com.zenvovan.keyboard.sdk;

import static com.zenvovan.keyboard.sdk.KeyboardSDKTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.zenvovan.keyboard.sdk.callback.CheckNewNoticeCallback;
import com.zenvovan.keyboard.sdk.callback.FirstKeyboardActivateCallback;
import com.zenvovan.keyboard.sdk.database.DatabaseManager;
import com.zenvovan.keyboard.sdk.model.ApplicationInfo;
import com.zenvovan.keyboard.sdk.server.SdkApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private static final String KEY = "0123456789abcdef";
    private static final String IV = "fedcba9876543210";
    private SdkApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new SdkApiServer(KEY, IV);
        server.start();
        // These properties have to be set before KeyboardSDKTest.start runs in each test.
        System.setProperty("keyboard.sdk.api.url", server.getBaseUrl());
        System.setProperty("keyboard.sdk.symbol", "sym");
        System.setProperty("keyboard.sdk.token", "tok");
        System.setProperty("keyboard.sdk.key", KEY);
        System.setProperty("keyboard.sdk.iv", IV);
    }

    @After
    public void stopServer() {
        server.stop();
        for (String name : new String[] {"api.url", "symbol", "token", "key", "iv"}) {
            System.clearProperty("keyboard.sdk." + name);
        }
    }

    @Test
    public void configStoresNoticeAndStampUrlsAndNoticeIsNewUntilRead() throws Exception {
        // The config entries must be in place before start, because that is when the SDK reads
        // them.
        server.config.put("maio_rate", "3");
        server.config.put("notice_url", "http://127.0.0.1/notice/7");
        server.config.put("notice_list_url", "http://127.0.0.1/notices");
        server.config.put("notice_date", "2026/01/02 03:04:05");
        server.config.put("StampListURL", "http://127.0.0.1/stamps");
        server.config.put("StampGetURL", "http://127.0.0.1/stamp");
        server.config.put("StampRecommendsURL", "http://127.0.0.1/recommends");
        KeyboardSDK sdk = KeyboardSDKTest.start();
        // The callbacks write into this array, and await reads it; slot 0 stays null until a
        // callback fires.
        Object[] result = new Object[2];
        sdk.checkNewNotice(new CheckNewNoticeCallback() {
            @Override public void onSuccess(boolean newNotice, String url) { result[0] = newNotice; result[1] = url; }
            @Override public void onFailure() { result[0] = "failure"; }
        });
        await(() -> result[0] != null);

        assertEquals(true, result[0]);
        assertEquals("http://127.0.0.1/notice/7", result[1]);
        assertEquals("http://127.0.0.1/notices", sdk.getNoticeListURL());
        ApplicationInfo info = DatabaseManager.sharedInstance(RuntimeEnvironment.getApplication()).getApplicationInfo();
        assertEquals("http://127.0.0.1/stamps", info.getStampListURL());
        assertEquals("http://127.0.0.1/stamp", info.getStampGetURL());
        assertEquals("http://127.0.0.1/recommends", info.getStampRecommendsURL());
        assertTrue(sdk.hasNewNotice());
        // Reading the notice clears the new flag.
        sdk.readNewNotice();
        assertFalse(sdk.hasNewNotice());

        // A rate that is not a whole number is passed over like any unreadable entry.
        server.config.put("applovin_rate", "1.5");
        sdk.checkNewNotice(new CheckNewNoticeCallback() {
            @Override public void onSuccess(boolean newNotice, String url) { result[0] = "again"; }
            @Override public void onFailure() { result[0] = "failure"; }
        });
        // A success callback, rather than a failure, shows the bad rate entry does not fail the
        // request.
        await(() -> "again".equals(result[0]));
    }

    private static String activate(KeyboardSDK sdk) throws Exception {
        // This holds null until one of the five callbacks names the outcome.
        String[] outcome = {null};
        sdk.checkFirstKeyboardActivate(new FirstKeyboardActivateCallback() {
            @Override public void onSuccess(int points) { outcome[0] = "points " + points; }
            @Override public void onFailure() { outcome[0] = "failure"; }
            @Override public void onNotLogin() { outcome[0] = "not login"; }
            @Override public void onAlreadyDone() { outcome[0] = "already done"; }
            @Override public void onNotActivated() { outcome[0] = "not activated"; }
        });
        await(() -> outcome[0] != null);
        return outcome[0];
    }

    /** A new install whose keyboard is enabled and selected and whose user is logged in. */
    private static KeyboardSDK install(String userId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Deleting the SDK database removes every stored activation, which makes this a new
        // install.
        app.deleteDatabase("omega_keyboard_sdk.db");
        // The IME is put in both the enabled list and the full list, then set as the default input
        // method, so the keyboard counts as enabled and selected.
        InputMethodInfo ime = new InputMethodInfo(app.getPackageName(), "KeyboardService", "Poikey", null);
        shadowOf(app.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(Collections.singletonList(ime));
        shadowOf(app.getSystemService(InputMethodManager.class)).setInputMethodInfoList(Collections.singletonList(ime));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime.getId());
        KeyboardSDK sdk = KeyboardSDKTest.start();
        sdk.setUserId(userId);
        return sdk;
    }

    @Test
    public void firstActivationIsDoneThenAlreadyDoneAndFailsWithKeysTheServerDoesNotShare() throws Exception {
        KeyboardSDK sdk = install("u1");
        // The first call earns 100 points, and the second call returns already done from the state
        // stored locally.
        assertEquals("points 100", activate(sdk));
        assertEquals("already done", activate(sdk));
        // Reinstalled: nothing stored here, and the server answers 204 for this user.
        assertEquals("already done", activate(install("u1")));
        // The request body is JSON, so quotes in an id are escaped.
        assertEquals("points 100", activate(install("u\"3\"")));

        // This key is 16 bytes like the server's but a different value, so the server cannot
        // decrypt the request and the callback reports failure.
        System.setProperty("keyboard.sdk.key", "another-16-bytes");
        assertEquals("failure", activate(install("u2")));
    }
}
