/*
 * Provides the shared fixtures for the ad SDK tests. startServer builds an AdServer from the data
 * file and the fixed key and IV, then exposes its URL. resetSdk must run before each test to drop
 * the SDK's static singletons, close its Room databases and clear its download flags, all through
 * reflection. The tests then start SDK work and call await, which keeps the Robolectric main
 * looper moving until a condition holds.
 */
package com.norbemex.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norbemex.adserver.AdServer;
import com.norbemex.sdk.db.AppDatabaseSingleton;
import com.norbemex.sdk.downloader.AnimationsDownloader;
import com.norbemex.sdk.downloader.KeywordsDownloader;
import com.norbemex.sdk.downloader.SuggestKeywordsDownloader;
import com.norbemex.sdk.manipulator.StockKeywordsManipulator;

import androidx.room.RoomDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Shared setup of the ad SDK tests: the loopback ad server, fresh SDK singletons, waiting on callbacks. */
public final class NorbemexTestSupport {
    /**
     * Both the key and the IV are 16 characters; they are the pair the AdServer decrypts with, so
     * tests that use them are understood by the server.
     */
    public static final String KEY = "0123456789abcdef";
    public static final String IV = "fedcba9876543210";
    /**
     * This path is relative, so it resolves against the working directory of the test run.
     */
    public static final File DATA = new File("stubs/com/norbemex/adserver/ad-server-data.json");

    private NorbemexTestSupport() {}

    public static AdServer startServer() throws Exception {
        AdServer server = new AdServer(DATA, KEY, IV);
        server.start();
        // The URL is published before any SDK call is made, and tearDown clears it again.
        System.setProperty("norbemex.api.url", server.getBaseUrl());
        return server;
    }

    /**
     * The symbol and token are fixed, while the key and IV vary, so a test can send keys the
     * server does not share.
     */
    public static InitializeParameter parameter(String key, String iv) {
        return InitializeParameter.newBuilder().setSymbolAndToken("poikey", "poikey-ad-token")
                .setKeys(key, iv, "anyt").build();
    }

    /** Each test gets its own app files, so the SDK's process-wide singletons start over. */
    public static void resetSdk() throws Exception {
        for (String name : new String[] {"instance", "instanceKeyword"}) {
            // Each database is closed before its field is cleared, so the open handle from the
            // last test is released rather than only forgotten.
            RoomDatabase db = (RoomDatabase) field(AppDatabaseSingleton.class, name).get(null);
            if (db != null) {
                db.close();
            }
            field(AppDatabaseSingleton.class, name).set(null, null);
        }
        field(AdManager.class, "context").set(null, null);
        field(AdManager.class, "dataManager").set(null, null);
        field(DataManager.class, "sharedInstance").set(null, null);
        field(OmegaAdManager.class, "sharedInstance").set(null, null);
        field(SuggestManager.class, "sharedInstance").set(null, null);
        field(StockKeywordsManipulator.class, "sharedInstance").set(null, null);
        // a download a test left running must not block the next test's
        for (Class<?> downloader : new Class<?>[] {KeywordsDownloader.class, SuggestKeywordsDownloader.class, AnimationsDownloader.class}) {
            // Download-started flags left set to true would make the next test's download calls
            // wait on a run that belongs to a finished test.
            field(downloader, "isDownloadStarted").set(null, false);
        }
        field(AnimationsDownloader.class, "isImageDownloadStarted").set(null, false);
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper (advancing its clock, so retries fire) until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // There is a 20-second deadline; fail throws an AssertionError, which ends the loop.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // idleFor advances the looper's clock by 100 ms each round, so delayed posts and
            // retries come due. The 10 ms sleep gives background threads real time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }
}
