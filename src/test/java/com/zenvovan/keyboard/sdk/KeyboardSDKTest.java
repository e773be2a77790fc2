package com.zenvovan.keyboard.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;

import com.example.poikey.PoikeyApplication;
import com.zenvovan.keyboard.sdk.database.DatabaseManager;
import com.zenvovan.keyboard.sdk.model.CustomTheme;
import com.zenvovan.keyboard.sdk.model.CustomThemeGenre;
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
        for (Class<?> c : new Class<?>[] {KeyboardSDK.class, DatabaseManager.class, CustomThemeUtil.class,
                BitmapUtil.class, KeyboardUtil.class}) {
            for (Field f : c.getDeclaredFields()) {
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
        app.onCreate();
        return KeyboardSDK.Companion.sharedInstance(app);
    }

    /** Runs the main looper (and its clock) until done, while background tasks finish. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    private static Bitmap bitmap(int color) {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static int pixel(String path) throws Exception {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
    }

    @After
    public void clearSettings() {
        System.clearProperty("keyboard.sdk.symbol");
        System.clearProperty("keyboard.sdk.token");
    }

    @Test
    public void applicationStartsSdkOnceWithStoredAdInfo() throws Exception {
        System.setProperty("keyboard.sdk.symbol", "sym");
        System.setProperty("keyboard.sdk.token", "tok");
        KeyboardSDK sdk = start();
        PoikeyApplication app = (PoikeyApplication) RuntimeEnvironment.getApplication();
        assertTrue(KeyboardApplication.Companion.isPoiKey());
        assertEquals("sym", DatabaseManager.sharedInstance(app).getAdInfo().getSymbol());
        assertEquals("tok", DatabaseManager.sharedInstance(app).getAdInfo().getToken());

        // The next process finds the database: the first-start step does not run again.
        int[] inits = {0};
        resetSingletons();
        KeyboardSDK.Companion.sharedInstance(app).initialize(app.getInitializeParameter(), s -> inits[0]++);
        assertEquals(0, inits[0]);
        // A new install runs it once.
        resetSingletons();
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
        Object[] result = new Object[2];

        sdk.addCustomTheme(bitmap(Color.RED), bitmap(Color.BLUE),
                new CustomTheme(id, Color.WHITE, Color.GRAY, null, 0, 0, 0, 100, false, 0, 255),
                (success, theme) -> { result[0] = success; result[1] = theme; });
        await(() -> result[0] != null);
        assertEquals(true, result[0]);
        assertEquals(Color.RED, pixel(util.getImageFilePath(id)));
        assertEquals(Color.BLUE, pixel(util.getImageBaseFilePath(id)));
        assertTrue(new File(util.getThumbnailFilePath(id)).isFile());
        assertEquals(Color.WHITE, sdk.getCustomTheme(id).getTextColor());

        result[0] = null;
        sdk.updateCustomTheme(bitmap(Color.GREEN),
                new CustomTheme(id, Color.BLACK, Color.GRAY, null, 0, 0, 0, 100, false, 0, 255),
                (success, theme) -> result[0] = success);
        await(() -> result[0] != null);
        assertEquals(true, result[0]);
        assertEquals(Color.GREEN, pixel(util.getImageFilePath(id)));
        assertEquals(Color.BLACK, sdk.getCustomTheme(id).getTextColor());

        sdk.removeCustomTheme(id);
        assertFalse(new File(util.getCustomThemeDirPath(id)).exists());
        assertNull(sdk.getCustomTheme(id));
    }

    @Test
    public void resourceOverloadTakesThumbnailFromItsResourceAndStoresColorsAndFont() throws Exception {
        KeyboardSDK sdk = start();
        Object[] result = new Object[2];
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
        KeyboardSDK sdk = start();
        Context app = RuntimeEnvironment.getApplication();
        DatabaseManager.sharedInstance(app).addCustomTheme("p1", 1, 2, null, CustomTheme.Type.PRESET_IMAGE);
        String json = "[{\"n\":\"ダイナミック\",\"g\":["
                + "{\"bg\":\"http://127.0.0.1/p1.png\",\"tn\":\"http://127.0.0.1/p1t.png\",\"k\":\"p1\",\"n\":\"Sky\","
                + "\"tc\":\"#FF000000\",\"lc\":\"#FFFFFFFF\",\"t\":1,\"g\":1},"
                + "{\"bg\":\"http://127.0.0.1/p2.png\",\"tn\":\"http://127.0.0.1/p2t.png\",\"k\":\"p2\",\"n\":\"Sea\","
                + "\"tc\":\"#FF000000\",\"lc\":\"#FFFFFFFF\",\"t\":1,\"g\":1}]}]";
        Object[] result = new Object[2];
        new PresetThemesCallback((success, genres) -> { result[0] = success; result[1] = genres; }, sdk)
                .onComplete(true, json);

        assertEquals(true, result[0]);
        List<CustomTheme> themes = ((List<CustomThemeGenre>) result[1]).get(0).customThemes;
        assertTrue(themes.get(0).isOnDb());
        assertEquals("p1", themes.get(0).getId());
        assertEquals("Sky", themes.get(0).getName());
        assertEquals("http://127.0.0.1/p1.png", themes.get(0).getBackgroundImageUrl());
        assertFalse(themes.get(1).isOnDb());
        assertEquals("[\"p1\",\"p2\"]", app.getSharedPreferences("MY_PREFS", Context.MODE_PRIVATE)
                .getString("dynamicImageNameList", null));
    }
}
