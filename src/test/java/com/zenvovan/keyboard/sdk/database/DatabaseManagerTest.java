/*
 * Checks DatabaseManager against Robolectric's SQLite: storing and selecting custom themes, preset
 * themes, a write racing a read on another thread, login bonus and lottery counters per user, and
 * migration from a version 1 schema. setUp nulls the static "instance" field so that
 * sharedInstance builds a manager on the current test's application. The migration test deletes
 * and rewrites the database file after setUp has already fetched that manager.
 */
package com.zenvovan.keyboard.sdk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.zenvovan.keyboard.sdk.model.AdInfo;
import com.zenvovan.keyboard.sdk.model.ApplicationInfo;
import com.zenvovan.keyboard.sdk.model.CustomTheme;
import com.zenvovan.keyboard.sdk.model.UserInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    private Context context;
    private DatabaseManager db;

    @Before
    public void setUp() throws Exception {
        // The field is found by name, so renaming it makes getDeclaredField throw and every test
        // fail in setUp.
        reset(DatabaseManager.class, "instance");
        context = RuntimeEnvironment.getApplication();
        db = DatabaseManager.sharedInstance(context);
    }

    private static void reset(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void themeIsListedSelectedAloneAndRemoved() throws Exception {
        // The short form passes no font size or transparency; the assertions below show they read
        // back as 100 and 255.
        db.addCustomTheme("a", 0xFF000000, 0xFF888888, "font-a", CustomTheme.Type.USER_IMAGE);
        // The arguments are positional; going by the assertions, the seventh is the key background
        // set id (2), the tenth the interactive image set id (4) and the eleventh the transparency
        // (200).
        db.addCustomTheme(new CustomTheme("b", 1, 2, null, 10, 3, 2, 120, false, 4, 200));
        List<CustomTheme> themes = db.getCustomThemes(CustomTheme.Type.USER_IMAGE, CustomTheme.Sort.ASCENDING);
        assertEquals(2, themes.size());
        CustomTheme a = db.getCustomTheme("a");
        assertTrue(a.isOnDb());
        assertEquals("font-a", a.getTypeface());
        assertEquals(100, a.getFontSize());
        assertEquals(255, a.getTransparency());
        CustomTheme b = db.getCustomTheme("b");
        assertEquals(2, b.getKeyBackgroundSetID());
        assertEquals(4, b.getInteractiveImageSet().getId());
        assertEquals(200, b.getTransparency());

        db.setCurrentCustomTheme(a);
        // Selecting b after a leaves only b selected.
        db.setCurrentCustomTheme(b);
        assertEquals("b", db.getCurrentCustomTheme().getId());
        assertFalse(db.getCustomTheme("a").isSelected());

        // Removing the current theme also clears the current selection, leaving one USER_IMAGE
        // theme.
        db.removeCustomTheme(b);
        assertNull(db.getCustomTheme("b"));
        assertNull(db.getCurrentCustomTheme());
        assertEquals(1, db.getNumCustomThemes(CustomTheme.Type.USER_IMAGE));
    }

    @Test
    public void userAndPresetThemesAreToldApartByType() throws Exception {
        db.addCustomTheme("user", 1, 2, null, CustomTheme.Type.USER_IMAGE);
        db.setCurrentCustomTheme(db.getCustomTheme("user"));
        CustomTheme preset = new CustomTheme("preset", 3, 4, "fonts/x-compressed.ttf", 0, 0, 1, 100, false, 0, 255);
        List<CustomTheme> answered = new ArrayList<>();
        // No theme listener is registered: the callback still answers.
        db.setCurrentCustomThemeUsingPreset(preset, (success, theme) -> answered.add(success ? theme : null));
        ShadowLooper.idleMainLooper();
        assertEquals(1, answered.size());
        assertEquals("preset", answered.get(0).getId());

        CustomTheme stored = db.getCustomTheme("preset");
        assertTrue(stored.isPreset());
        assertTrue(stored.isSelected());
        assertFalse(db.getCustomTheme("user").isPreset());
        assertFalse(db.getCustomTheme("user").isSelected());
        assertEquals(1, db.getNumCustomThemes(CustomTheme.Type.PRESET_IMAGE));
        // The preset is counted as PRESET_IMAGE, while "user" is still listed under USER_IMAGE.
        assertEquals("user", db.getCustomThemes(CustomTheme.Type.USER_IMAGE, CustomTheme.Sort.ASCENDING).get(0).getId());
        // Only unselected user themes count towards the removable ones.
        assertTrue(db.canRemoveCustomThemes(1));
        assertFalse(db.canRemoveCustomThemes(2));
    }

    @Test
    public void readOnAnotherThreadLeavesAWriteInProgressStored() throws Exception {
        CountDownLatch writing = new CountDownLatch(1);
        CountDownLatch read = new CountDownLatch(1);
        // The write waits inside its transaction for the read, or a moment if the read must wait.
        CustomTheme theme = new CustomTheme("w", 1, 2, null, 0, 0, 0, 100, false, 0, 255) {
            // This override is the hook. When the manager reads the transparency during the write,
            // it signals writing and then waits at most 300 ms for the reader, so the test does
            // not deadlock if the read blocks until the commit.
            @Override public int getTransparency() {
                writing.countDown();
                try {
                    read.await(300, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return super.getTransparency();
            }
        };
        Thread reader = new Thread(() -> {
            try {
                writing.await();
            } catch (InterruptedException e) {
                return;
            }
            // Any read on the second thread will do; isFirst is used as one.
            db.isFirst();
            read.countDown();
        });
        reader.start();
        db.addCustomTheme(theme);
        // Joining first ensures both threads are done; the row must be stored in either ordering.
        reader.join();
        assertEquals("w", db.getCustomTheme("w").getId());
    }

    @Test
    public void loginBonusAndLotteryProgressFollowTheUser() {
        db.initUserInfo();
        db.updateLoginBonusTime();
        // With no user id, updating the login bonus time leaves the bonus available; once "u1" is
        // set, the same call uses it up.
        assertTrue(db.getUserInfo().isLoginBonusTime());
        db.setUserId("u1");
        db.updateLoginBonusTime();
        db.incrementLotteryCount("ad");
        db.incrementLotteryCount("ad");
        UserInfo user = db.getUserInfo();
        assertTrue(user.isLogin());
        assertFalse(user.isLoginBonusTime());
        assertEquals(2, user.getLotteryCount());
        // Updating the lottery time closes the lottery and resets the count from 2 to 0.
        db.updateLotteryTime();
        assertFalse(db.getUserInfo().isLotteryTime());
        assertEquals(0, db.getUserInfo().getLotteryCount());

        db.incrementLotteryCount("ad");
        db.deleteUserId();
        db.setUserId("u1");
        // The count of 1 belongs to "u1" and survives logout and login; "u2" starts at 0 and has
        // the login bonus again.
        assertEquals(1, db.getUserInfo().getLotteryCount());
        db.setUserId("u2");
        assertEquals(0, db.getUserInfo().getLotteryCount());
        assertTrue(db.getUserInfo().isLoginBonusTime());
    }

    @Test
    public void olderDatabaseMigratesAndKeepsItsRows() {
        // Starts from no file, so the rows below are the only data.
        context.deleteDatabase("omega_keyboard_sdk.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("omega_keyboard_sdk.db"), null);
        // Only the version 1 columns exist; font size, transparency and typeface are missing and
        // read back as 100, 255 and null after migration.
        old.execSQL("CREATE TABLE CustomTheme(id TEXT PRIMARY KEY NOT NULL, selected INTEGER NOT NULL DEFAULT 0, text_color INTEGER NOT NULL DEFAULT 0, line_color INTEGER NOT NULL DEFAULT 0, type INTEGER NOT NULL DEFAULT 0, created INTEGER NOT NULL DEFAULT 0, modified INTEGER NOT NULL DEFAULT 0)");
        old.execSQL("CREATE TABLE AdInfo(symbol TEXT, token TEXT, media_id TEXT, sdk_key TEXT, is_debug INTEGER NOT NULL DEFAULT 0, maio_rate INTEGER NOT NULL DEFAULT 0, app_lovin_rate INTEGER NOT NULL DEFAULT 0)");
        old.execSQL("CREATE TABLE ApplicationInfo(is_debug INTEGER NOT NULL DEFAULT 0, notice_list_url TEXT, notice_date INTEGER NOT NULL DEFAULT 0, notice_url TEXT, read_notice_date INTEGER NOT NULL DEFAULT 0)");
        ContentValues theme = new ContentValues();
        theme.put("id", "old");
        theme.put("selected", 1);
        theme.put("text_color", 7);
        theme.put("type", CustomTheme.Type.PRESET_IMAGE.getId());
        old.insert("CustomTheme", null, theme);
        ContentValues ad = new ContentValues();
        ad.put("symbol", "sym");
        ad.put("token", "tok");
        old.insert("AdInfo", null, ad);
        ContentValues app = new ContentValues();
        app.put("notice_date", 2000L);
        app.put("read_notice_date", 1000L);
        old.insert("ApplicationInfo", null, app);
        // Version 1 makes the manager upgrade this file when it first opens it.
        old.setVersion(1);
        old.close();

        // The first call opens the old file and runs the upgrade; isFirst answers false for it.
        assertFalse(db.isFirst());
        CustomTheme kept = db.getCurrentCustomTheme();
        assertEquals("old", kept.getId());
        assertEquals(7, kept.getTextColor());
        assertTrue(kept.isPreset());
        assertEquals(100, kept.getFontSize());
        assertEquals(255, kept.getTransparency());
        assertNull(kept.getTypeface());
        AdInfo adInfo = db.getAdInfo();
        assertEquals("sym", adInfo.getSymbol());
        assertEquals("tok", adInfo.getToken());
        ApplicationInfo appInfo = db.getApplicationInfo();
        assertTrue(appInfo.isStampSendEnabled());
        // notice_date 2000 is later than read_notice_date 1000, so a notice is new until
        // readNewNotice runs.
        assertTrue(appInfo.hasNewNotice());
        db.readNewNotice();
        assertFalse(db.getApplicationInfo().hasNewNotice());

        // These writes go into columns added by the migration, such as the terms URL and the
        // transparency (128), and must read back.
        db.setAdInfo("s2", "t2", "m", "z", "k", "u", "y", "terms", "privacy", true, false);
        db.updateCustomTheme(new CustomTheme("old", 8, 9, "f", 1, 2, 3, 90, true, 5, 128));
        assertEquals("terms", db.getAdInfo().getTermOfUseURL());
        assertEquals(128, db.getCustomTheme("old").getTransparency());
        // Opened read-only as a separate connection, so the version read is the one stored on disk
        // after the upgrade.
        SQLiteDatabase now = SQLiteDatabase.openDatabase(context.getDatabasePath("omega_keyboard_sdk.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(16, now.getVersion());
        now.close();
    }
}
