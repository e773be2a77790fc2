/*
 * Tests the SDK's entry points under Robolectric: first-start setup from the app's Application
 * class, storing custom themes from bitmaps or drawable resources, and merging server presets into
 * stored themes. Each test begins with start(), which clears the static singleton fields by
 * reflection and reruns the Application's onCreate, so every singleton is rebuilt around this
 * test's application context. Asynchronous SDK calls report through callbacks that fill small
 * Object arrays, and await() pumps the main looper until the callback has written to them. System
 * properties supply the ad symbol, token and server settings, and they are cleared after each test
 * because they outlive it.
 */
package com.zenvovan.keyboard.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.example.poikey.PoikeyApplication;
import com.norbemex.adserver.AdServer;
import com.norbemex.sdk.DataManager;
import com.norbemex.sdk.NorbemexTestSupport;
import com.zenvovan.keyboard.sdk.database.DatabaseManager;
import com.zenvovan.keyboard.sdk.model.CustomTheme;
import com.zenvovan.keyboard.sdk.model.CustomThemeGenre;
import com.zenvovan.keyboard.sdk.server.SdkApiServer;
import com.zenvovan.keyboard.sdk.util.BitmapUtil;
import com.zenvovan.keyboard.sdk.util.CustomThemeUtil;
import com.zenvovan.keyboard.sdk.util.KeyboardUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class KeyboardSDKTest {

    /** Drops the process-wide singletons, as a new process would, so they take this test's context. */
    public static void resetSingletons() throws Exception {
        // These five classes keep their shared instance in a static field of their own type. Any
        // class left out would keep the previous test's context and database.
        for (Class<?> c : new Class<?>[] {KeyboardSDK.class, DatabaseManager.class, CustomThemeUtil.class,
                BitmapUtil.class, KeyboardUtil.class}) {
            for (Field f : c.getDeclaredFields()) {
                // Only static fields whose type is the declaring class itself are nulled, so
                // constants and other static state stay as they are.
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Starts the app's Application afresh and returns the SDK it started. */
    public static KeyboardSDK start() throws Exception {
        resetSingletons();
        PoikeyApplication app = (PoikeyApplication) RuntimeEnvironment.getApplication();
        // Robolectric has already created the application once, before the test. Calling onCreate
        // again reruns its start-up against the singletons that were just cleared.
        app.onCreate();
        return KeyboardSDK.Companion.sharedInstance(app);
    }

    /** Runs the main looper (and its clock) until done, while background tasks finish. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The limit is 20 seconds of wall-clock time. Each pass advances the main looper's clock
        // by 100 ms, so delayed posts come due, and then sleeps 5 ms so background threads get
        // time to post their results.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            // If the condition never becomes true, the test fails with "timed out" instead of
            // hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /**
     * Returns a 300×200 bitmap filled with one colour, so pixel() can check any single point to
     * tell which image was written to which file.
     */
    private static Bitmap bitmap(int color) {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /**
     * Decodes the saved file and returns its top-left pixel. BitmapFactory returns null for a file
     * it cannot decode, so a bad file shows up here as a NullPointerException.
     */
    private static int pixel(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
    }

    /**
     * System properties are JVM-wide, so without this the symbol and token set by one test would
     * feed start-up in the next.
     */
    @After
    public void clearSettings() {
        System.clearProperty("keyboard.sdk.symbol");
        System.clearProperty("keyboard.sdk.token");
    }

    @Test
    public void applicationStartsSdkOnceWithStoredAdInfo() throws Exception {
        // Start-up reads the symbol and token from these properties and stores them as the ad
        // info, which the assertions below read back through the database manager.
        System.setProperty("keyboard.sdk.symbol", "sym");
        System.setProperty("keyboard.sdk.token", "tok");
        KeyboardSDK sdk = start();
        PoikeyApplication app = (PoikeyApplication) RuntimeEnvironment.getApplication();
        assertTrue(KeyboardApplication.Companion.isPoiKey());
        assertEquals("sym", DatabaseManager.sharedInstance(app).getAdInfo().getSymbol());
        assertEquals("tok", DatabaseManager.sharedInstance(app).getAdInfo().getToken());

        // The next process finds the database: the first-start step does not run again.
        int[] inits = {0};
        // Clearing the singletons but keeping the database is like a new process on an existing
        // install. The callback counter stays at 0 because the first-start step does not run when
        // the database is already there.
        resetSingletons();
        KeyboardSDK.Companion.sharedInstance(app).initialize(app.getInitializeParameter(), s -> inits[0]++);
        assertEquals(0, inits[0]);
        // A new install runs it once.
        resetSingletons();
        // Deleting the database file makes the next initialize behave as a fresh install, so the
        // counter goes from 0 to 1.
        app.deleteDatabase("omega_keyboard_sdk.db");
        KeyboardSDK.Companion.sharedInstance(app).initialize(app.getInitializeParameter(), s -> inits[0]++);
        assertEquals(1, inits[0]);
        assertNotNull(sdk);
    }

    @Test
    public void themeFromBitmapsHasFilesAndRowThenUpdateAndRemoveChangeBoth() throws Exception {
        KeyboardSDK sdk = start();
        CustomThemeUtil util = CustomThemeUtil.Companion.sharedInstance(RuntimeEnvironment.getApplication());
        String id = CustomThemeUtil.Companion.generateId();
        // Slot 0 holds the success flag and slot 1 the theme. Slot 0 stays null until the callback
        // runs, which is what await polls for.
        Object[] result = new Object[2];

        // Red goes in as the image and blue as the base image, so the two pixel checks below prove
        // that each bitmap landed in its own file and the two were not swapped.
        sdk.addCustomTheme(bitmap(Color.RED), bitmap(Color.BLUE),
                new CustomTheme(id, Color.WHITE, Color.GRAY, null, 0, 0, 0, 100, false, 0, 255),
                (success, theme) -> { result[0] = success; result[1] = theme; });
        await(() -> result[0] != null);
        assertEquals(true, result[0]);
        assertEquals(Color.RED, pixel(util.getImageFilePath(id)));
        assertEquals(Color.BLUE, pixel(util.getImageBaseFilePath(id)));
        assertTrue(new File(util.getThumbnailFilePath(id)).isFile());
        assertEquals(Color.WHITE, sdk.getCustomTheme(id).getTextColor());

        // Reset so the next await waits for the update's callback and does not return at once on
        // the add's stale value.
        result[0] = null;
        // The update takes a single bitmap, which replaces the image file. It also changes the
        // stored text colour from white to black.
        sdk.updateCustomTheme(bitmap(Color.GREEN),
                new CustomTheme(id, Color.BLACK, Color.GRAY, null, 0, 0, 0, 100, false, 0, 255),
                (success, theme) -> result[0] = success);
        await(() -> result[0] != null);
        assertEquals(true, result[0]);
        assertEquals(Color.GREEN, pixel(util.getImageFilePath(id)));
        assertEquals(Color.BLACK, sdk.getCustomTheme(id).getTextColor());

        // The checks follow without an await, so removal has already deleted both the theme's
        // directory and its row by the time it returns.
        sdk.removeCustomTheme(id);
        assertFalse(new File(util.getCustomThemeDirPath(id)).exists());
        assertNull(sdk.getCustomTheme(id));
    }

    @Test
    public void resourceOverloadTakesThumbnailFromItsResourceAndStoresColorsAndFont() throws Exception {
        KeyboardSDK sdk = start();
        Object[] result = new Object[2];
        // This overload builds the theme itself, so its id is known only from the theme the
        // callback passes back. The row is then looked up again so the assertions read what was
        // stored, not the object handed back.
        sdk.addCustomTheme(R.drawable.button1, Color.RED, R.drawable.button2, Color.BLUE, "serif",
                (success, theme) -> { result[0] = success; result[1] = theme; });
        await(() -> result[0] != null);
        assertEquals(true, result[0]);
        CustomTheme stored = sdk.getCustomTheme(((CustomTheme) result[1]).getId());
        assertEquals(Color.RED, stored.getTextColor());
        assertEquals(Color.BLUE, stored.getLineColor());
        assertEquals("serif", stored.getTypeface());
        assertEquals(CustomTheme.Type.USER_IMAGE, stored.getType());
        CustomThemeUtil util = CustomThemeUtil.Companion.sharedInstance(RuntimeEnvironment.getApplication());
        assertTrue(new File(util.getThumbnailFilePath(stored.getId())).isFile());
    }

    @Test
    public void serverPresetIsMergedIntoStoredThemeOfSameId() throws Exception {
        // Both servers run locally and are stopped in finally, so an assertion failure cannot
        // leave them running.
        AdServer adServer = NorbemexTestSupport.startServer();
        SdkApiServer sdkServer = new SdkApiServer(NorbemexTestSupport.KEY, NorbemexTestSupport.IV);
        sdkServer.start();
        try {
            NorbemexTestSupport.resetSdk();
            // Points the SDK at the local API server. The finally block clears this and the other
            // settings properties; clearSettings clears the symbol and token.
            System.setProperty("keyboard.sdk.api.url", sdkServer.getBaseUrl());
            System.setProperty("keyboard.sdk.symbol", "poikey");
            System.setProperty("keyboard.sdk.token", "poikey-ad-token");
            System.setProperty("keyboard.sdk.key", NorbemexTestSupport.KEY);
            System.setProperty("keyboard.sdk.iv", NorbemexTestSupport.IV);
            System.setProperty("keyboard.sdk.hash", "anyt");
            KeyboardSDK sdk = start();
            // A row with the first preset's id is stored before the request, so the merge has
            // something to match. The second preset, simple_black, has no row and is expected to
            // stay off the database.
            DatabaseManager.sharedInstance(RuntimeEnvironment.getApplication())
                    .addCustomTheme("simple_white", 1, 2, null, CustomTheme.Type.PRESET_IMAGE);
            // Setup stores the ad user info on another thread, so the preset request waits below
            // until that info can be loaded.
            sdk.setupInActivity();
            // the setup stores the ad user info on its own thread; the request needs it
            await(() -> DataManager.Companion.getInstance(RuntimeEnvironment.getApplication()).getAdUserInfo().load() != null);
            Object[] result = new Object[2];
            sdk.getPresetCustomThemesFromServer((success, genres) -> { result[0] = success; result[1] = genres; });
            await(() -> result[0] != null);

            assertEquals(true, result[0]);
            // The callback delivers the genres untyped. Themes are read from the first genre in
            // the order the server sent them.
            List<CustomTheme> themes = ((List<CustomThemeGenre>) result[1]).get(0).customThemes;
            assertTrue(themes.get(0).isOnDb());
            assertEquals("simple_white", themes.get(0).getId());
            assertEquals("White", themes.get(0).getName());
            // The image URL is built on the ad server's base URL, so the expected value uses the
            // address of the server started above.
            assertEquals(adServer.getBaseUrl() + "/theme/white.png", themes.get(0).getBackgroundImageUrl());
            assertFalse(themes.get(1).isOnDb());
            assertEquals("simple_black", themes.get(1).getId());
        } finally {
            adServer.stop();
            sdkServer.stop();
            // Only these four are cleared here, because clearSettings already clears the symbol
            // and token after every test.
            for (String name : new String[] {"api.url", "key", "iv", "hash"}) {
                System.clearProperty("keyboard.sdk." + name);
            }
        }
    }
}
