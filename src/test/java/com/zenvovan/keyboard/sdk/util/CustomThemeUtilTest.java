/*
 * Checks that CustomThemeUtil creates a per-theme directory under the app's files directory and
 * loads a theme's image, base image and thumbnail. Each load runs as a background task whose
 * callback returns on the main looper. Both singletons are reset by reflection first, so the
 * instance built here comes from this test's application. Each callback writes into a one-element
 * array, and await polls that array for about 5 s at most.
 */
package com.zenvovan.keyboard.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CustomThemeUtilTest {

    /** Runs the main looper until the background task has answered. */
    private static void await(Object[] answer) throws InterruptedException {
        // Null means no answer yet; callbacks store FALSE rather than null on failure, so a
        // failure also ends the wait.
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void themeDirectoryLiesUnderFilesDirAndItsImagesLoad() throws Exception {
        for (Class<?> type : new Class<?>[] {CustomThemeUtil.class, BitmapUtil.class}) {
            // Nulling the static instance field makes the next sharedInstance call build a fresh
            // object.
            Field field = type.getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        Context context = RuntimeEnvironment.getApplication();
        CustomThemeUtil util = CustomThemeUtil.sharedInstance(context);
        Object[] made = {null};
        util.createThemeDir("t1", success -> made[0] = success);
        await(made);
        // Comparing with true requires a Boolean TRUE answer, not just any answer.
        assertEquals(true, made[0]);
        File dir = new File(context.getFilesDir(), "custom_theme/t1");
        assertTrue(dir.isDirectory());
        // getCustomThemeDirPath must name the same directory createThemeDir made.
        assertEquals(dir, new File(util.getCustomThemeDirPath("t1")));

        Bitmap image = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        // A PNG written to getImageFilePath is the file that loadImage reads back.
        try (FileOutputStream out = new FileOutputStream(util.getImageFilePath("t1"))) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Object[] loaded = {null};
        // A failed load stores FALSE, and the Bitmap cast below then fails the test.
        util.loadImage("t1", (success, bitmap) -> loaded[0] = success ? bitmap : Boolean.FALSE);
        await(loaded);
        // (5, 3) is the bottom-right pixel of the 6x4 image, so the whole image was decoded.
        assertEquals(Color.GREEN, ((Bitmap) loaded[0]).getPixel(5, 3));
        // With no base file, the base image falls back to the image.
        Object[] base = {null};
        // This callback must return a value, unlike the loadImage and loadThumbnail callbacks.
        util.loadImageBase("t1", (success, bitmap) -> {
            base[0] = success ? bitmap : Boolean.FALSE;
            return null;
        });
        await(base);
        // Width 6 matches the image file, which confirms the base image came from it.
        assertEquals(6, ((Bitmap) base[0]).getWidth());
        // A missing thumbnail loads as no bitmap.
        Object[] thumbnail = {null};
        // Both conditions are folded into one Boolean, so the answer is true only for a successful
        // load with no bitmap.
        util.loadThumbnail("t1", (success, bitmap) -> thumbnail[0] = success && bitmap == null);
        await(thumbnail);
        assertEquals(true, thumbnail[0]);
    }
}
