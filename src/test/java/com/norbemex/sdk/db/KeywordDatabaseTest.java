/*
 * Robolectric tests for the ad SDK's two Room databases, its downloaders and its HTTP file fetch,
 * run against the loopback AdServer. Setup and teardown mirror AdManagerTest: singletons are
 * reset, the server is started and its URL is published, then everything is undone afterwards.
 * Room is queried only on a worker thread through offMain. Downloads report through the end helper
 * into a synchronized list, and await polls its size. Some tests first run setupInActivity and
 * wait until the server's config is stored, because the downloads need that state.
 */
package com.norbemex.sdk.db;

import static com.norbemex.sdk.NorbemexTestSupport.IV;
import static com.norbemex.sdk.NorbemexTestSupport.KEY;
import static com.norbemex.sdk.NorbemexTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.norbemex.adserver.AdServer;
import com.norbemex.sdk.AdManager;
import com.norbemex.sdk.DataManager;
import com.norbemex.sdk.NorbemexTestSupport;
import com.norbemex.sdk.OmegaAdManager;
import com.norbemex.sdk.downloader.AnimationsDownloader;
import com.norbemex.sdk.downloader.BaseDownloader;
import com.norbemex.sdk.downloader.KeywordsDownloader;
import com.norbemex.sdk.model.AdUserInfo;
import com.norbemex.sdk.model.OmegaAd;
import com.norbemex.sdk.net.HTTPClient;
import com.norbemex.sdk.util.AdKeywordUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class KeywordDatabaseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        NorbemexTestSupport.resetSdk();
        server = NorbemexTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("norbemex.api.url");
    }

    /** Room refuses queries on the main thread. */
    private static <T> T offMain(Callable<T> query) throws Exception {
        // get() blocks the calling thread until the query returns, and rethrows any failure
        // wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(query).get();
    }

    /** A download's end, "name ok" or "name failed", added to ends. */
    private static BaseDownloader.CompleteCallback end(List<String> ends, String name) {
        // The list it writes into must be synchronized, because callbacks arrive on other threads
        // while await reads its size.
        return new BaseDownloader.CompleteCallback() {
            @Override
            public void onSuccess() {
                ends.add(name + " ok");
            }

            @Override
            public void onFailed() {
                ends.add(name + " failed");
            }
        };
    }

    @Test
    public void updateWithNothingNewEndsAndTheNextOneRuns() throws Exception {
        AdManager.setupInActivity(context, NorbemexTestSupport.parameter(KEY, IV));
        await(() -> DataManager.Companion.getInstance(context).getAdUserInfo().load() != null);
        DataManager dataManager = DataManager.Companion.getInstance(context);
        // Three rounds in a row check that each finished download clears its started state;
        // otherwise a later round would never reach two ends and would time out.
        for (int run = 0; run < 3; run++) {
            List<String> ends = Collections.synchronizedList(new ArrayList<>());
            KeywordsDownloader keywords = new KeywordsDownloader(context, dataManager);
            keywords.setKeys(KEY, IV);
            keywords.download("", 0, end(ends, "keywords"));
            AnimationsDownloader animations = new AnimationsDownloader(context, dataManager);
            animations.setKeys(KEY, IV);
            animations.download(end(ends, "animations"));
            await(() -> ends.size() == 2);
            // ends is passed as the message, so a failure shows which download failed.
            assertTrue(ends.toString(), ends.containsAll(Arrays.asList("keywords ok", "animations ok")));
        }
    }

    @Test
    public void presetImagesThatCannotBeFetchedFailTheDownload() throws Exception {
        DataManager dataManager = DataManager.Companion.getInstance(context);
        Animation animation = new Animation();
        animation.id = 3;
        animation.keyword = "party";
        // The image list is stored as a JSON array string holding a single server URL.
        animation.imagePaths = "[\"" + server.getBaseUrl() + "/anim/party.gif\"]";
        animation.isPreset = true;
        List<String> ends = Collections.synchronizedList(new ArrayList<>());
        // The insert runs asynchronously, and its callback adds "inserted" as the first entry.
        dataManager.getAnimations().insertAsync(Collections.singletonList(animation), () -> ends.add("inserted"));
        await(() -> ends.size() == 1);

        new AnimationsDownloader(context, dataManager).downloadPresetImages(end(ends, "images"));
        await(() -> ends.size() == 2);
        // Index 1 is used because index 0 is "inserted".
        assertEquals("images failed", ends.get(1));
    }

    @Test
    public void fileThatCannotBeSavedReportsTheError() throws Exception {
        AtomicReference<String> error = new AtomicReference<>();
        HTTPClient.INSTANCE.getAsFile(server.getBaseUrl() + "/anim/happy.gif",
                new File(context.getFilesDir(), "no_such_folder/happy.gif"), (e, status) -> error.set(String.valueOf(e)));
        await(() -> error.get() != null);
        assertTrue(error.get(), error.get().startsWith("java.io.FileNotFoundException"));
    }

    @Test
    public void committedWordFindsKeywordIdsAndTheirAd() throws Exception {
        AdManager.setupInActivity(context, NorbemexTestSupport.parameter(KEY, IV));
        await(() -> {
            AdUserInfo info = DataManager.Companion.getInstance(context).getAdUserInfo().load();
            return info != null && info.getAdRetentionDay() == 7;
        });
        OmegaAdManager omegaAdManager = OmegaAdManager.getInstance(context);
        // The keyword download fills the keyword database in the background; a max id of 104 shows
        // it has finished.
        omegaAdManager.downloadData("", 0);
        KeywordDao keywordDao = AppDatabaseSingleton.INSTANCE.getKeywordInstance(context).keywordDao();
        await(() -> {
            try {
                // The query is routed through offMain because Room would refuse it on the main
                // thread. A checked exception is rethrown as an AssertionError, since the
                // BooleanSupplier cannot throw one.
                return offMain(keywordDao::getMaxId) == 104L;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        AtomicLong found = new AtomicLong(-1);
        // The committed word still has its trailing "!", and the lookup must still return 101 as
        // the longest keyword id.
        AdKeywordUtil.INSTANCE.findKeywordIds(context, "coffee!", omegaAdManager.getHash(),
                (keywords, longestKeywordId) -> found.set(longestKeywordId));
        await(() -> found.get() >= 0);
        assertEquals(101L, found.get());

        AtomicReference<OmegaAd> ad = new AtomicReference<>();
        omegaAdManager.getAd(Collections.singletonList(found.get()), null, null, new OmegaAdManager.GetOmegaAdCallback() {
            @Override
            public void onEmpty() {
            }

            @Override
            public void onFailure(int httpResultCode) {
            }

            @Override
            public void onSuccess(OmegaAd omegaAd) {
                ad.set(omegaAd);
            }
        });
        await(() -> ad.get() != null);
        // The same id then has to resolve to its ad through getAd.
        assertEquals("Coffee beans", ad.get().getTitle());
    }

    @Test
    public void bothDatabasesOpenAndTheKeywordFileMigratesFromVersionOne() throws Exception {
        File file = context.getDatabasePath("norbemex_keyword");
        file.getParentFile().mkdirs();
        // This creates a file that carries only user_version 1, so Room finds a version 1 database
        // and has to migrate it. Version 2 is asserted below.
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(file, null);
        v1.setVersion(1);
        v1.close();

        AppDatabaseKeyword keywordDb = AppDatabaseSingleton.INSTANCE.getKeywordInstance(context);
        Keyword keyword = new Keyword();
        keyword.id = 7;
        keyword.hash = new byte[] {1, 2, 3};
        List<Keyword> rows = offMain(() -> {
            keywordDb.keywordDao().bulkInsert(Collections.singletonList(keyword));
            // Of the two hashes asked for, only {1, 2, 3} is stored, so exactly one row comes
            // back.
            return keywordDb.keywordDao().findByHash(Arrays.asList(new byte[] {1, 2, 3}, new byte[] {9}), 40);
        });
        assertEquals(1, rows.size());
        assertEquals(7L, rows.get(0).id);
        assertEquals(2, offMain(() -> keywordDb.getOpenHelper().getReadableDatabase().getVersion()).intValue());

        AppDatabase db = AppDatabaseSingleton.INSTANCE.getInstance(context);
        List<SuggestAdInfo> ads = offMain(() -> {
            db.suggestAdInfoDao().insertAll(Arrays.asList(
                    new SuggestAdInfo(1, "c1", "i1", "n1", "b1", "Coffee app", "coffee", true),
                    new SuggestAdInfo(2, "c2", "i2", "n2", "b2", "Hotel finder", "hotel", false)));
            // SQLite LIKE ignores case for ASCII, so "%cof%" matches only the coffee row.
            return db.suggestAdInfoDao().selectSuggestAds("%cof%");
        });
        assertEquals(1, ads.size());
        assertTrue(ads.get(0).isAd());
    }
}
