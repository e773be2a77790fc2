/*
 * Robolectric tests that drive the ad SDK against a loopback AdServer and check what reaches that
 * server, the stored state and the views. Before each test the SDK's process-wide singletons are
 * cleared and the server is started, and its URL is published in the norbemex.api.url property.
 * After each test the server is stopped and the property is cleared, so no test inherits a
 * database, a context or an address. Almost all SDK work is asynchronous, so each test starts it
 * and then polls with await. That helper advances the main looper until a stored value or a
 * callback result appears, and fails after its deadline.
 */
package com.norbemex.sdk;

import static com.norbemex.sdk.NorbemexTestSupport.IV;
import static com.norbemex.sdk.NorbemexTestSupport.KEY;
import static com.norbemex.sdk.NorbemexTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.MobileAds;
import com.norbemex.adserver.AdServer;
import com.google.gson.Gson;
import com.norbemex.sdk.model.AdUserInfo;
import com.norbemex.sdk.model.OmegaAd;
import com.norbemex.sdk.model.SuggestAd;
import com.norbemex.sdk.net.KeyboardToken;
import com.norbemex.sdk.view.ScrollTextView;
import com.norbemex.sdk.view.SuggestAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * This is the single Robolectric application context, shared by every SDK singleton the tests
     * obtain.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        // The reset must come before the server starts and before any SDK call, otherwise a
        // singleton could still hold the previous test's database or context.
        NorbemexTestSupport.resetSdk();
        server = NorbemexTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // Clearing the property stops a later test from reaching the port of a server that has
        // already stopped.
        System.clearProperty("norbemex.api.url");
    }

    private AdUserInfo storedUserInfo() {
        // This returns null until the SDK has saved user info, so callers check for null before
        // they read a field.
        return DataManager.Companion.getInstance(context).getAdUserInfo().load();
    }

    private void setUpWithServer() throws Exception {
        AdManager.setupInActivity(context, NorbemexTestSupport.parameter(KEY, IV));
        // Checking for non-null alone is not enough, because a setup whose reply could not be read
        // still stores info, with a retention day of 0 (see the decrypt test). A retention day of
        // 7 shows the server's reply was applied.
        await(() -> storedUserInfo() != null && storedUserInfo().getAdRetentionDay() == 7);
    }

    @Test
    public void initPoikeyStoresWhatKeyboardTokenReads() throws Exception {
        // System.out is captured so the test can check that the base key never appears in printed
        // output.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            AdManager.initPoikey(context, InitializePoikeyParameter.newBuilder()
                    .setParams("poikey-base-key", "device-42", false).build());
        } finally {
            // Restoring in finally keeps System.out working for later tests even if initPoikey
            // throws.
            System.setOut(out);
        }
        assertFalse(printed.toString().contains("poikey-base-key"));
        KeyboardToken keyboardToken = new KeyboardToken(DataManager.Companion.getInstance(context));
        // The token is written in the background, so the test polls until KeyboardToken can read
        // it back through the same DataManager.
        await(() -> keyboardToken.getKeyboardToken() != null);

        // OpenSSL "Salted__" layout, key and IV from MD5 over key + salt (EVP_BytesToKey)
        byte[] sealed = Base64.getDecoder().decode(keyboardToken.getKeyboardToken());
        // Bytes 0 to 7 are the magic header, bytes 8 to 15 are the salt, and bytes 16 onward are
        // the ciphertext.
        byte[] salt = Arrays.copyOfRange(sealed, 8, 16);
        byte[] derived = new byte[48];
        // The chain starts empty, so round one hashes only key plus salt.
        byte[] block = new byte[0];
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // There are three rounds, at filled = 0, 16 and 32, each giving one 16-byte MD5 block: D1
        // = MD5(key+salt), D2 = MD5(D1+key+salt), D3 = MD5(D2+key+salt).
        for (int filled = 0; filled < 48; filled += 16) {
            md5.update(block);
            md5.update("poikey-base-key".getBytes(StandardCharsets.UTF_8));
            md5.update(salt);
            // digest() also resets md5, so each round starts fresh apart from the previous block
            // fed in on purpose.
            block = md5.digest();
            System.arraycopy(block, 0, derived, filled, 16);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Bytes 0 to 31 of the derived material form a 32-byte AES key, and bytes 32 to 47 form
        // the IV.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(derived, 0, 32), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(derived, 32, 48)));
        JSONObject token = new JSONObject(new String(cipher.doFinal(Arrays.copyOfRange(sealed, 16, sealed.length)),
                StandardCharsets.UTF_8));
        // The decrypted text must be JSON carrying the device id that was passed to initPoikey.
        assertEquals("device-42", token.getString("device_id"));
    }

    @Test
    public void scrollingTextFromTheLayoutStopsWhenEndedAndSurvivesAResetWhileTextWaits() throws Exception {
        // Sixty copies make a line far wider than any screen, so the view has to scroll it.
        String wide = String.join(" ", Collections.nCopies(60, "Fresh roasted beans"));
        // On a screen, since a view posts nothing before it is attached.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollTextView view = new ScrollTextView(activity,
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, wide).build());
        activity.setContentView(view);
        // Text that comes only from the layout attribute is enough to start scrolling.
        assertTrue(view.isScrolling());
        // Zero durations make the display, pause and scroll steps run at once; only the pause
        // after a scroll ends lasts, at 1000 ms.
        view.setDisplayDuration(0);
        view.setDisplayPauseDuration(0);
        view.setScrollDuration(0);
        view.setScrollEndPauseDuration(1000);

        // After a scroll the next text waits out the pause on a timer; a reset comes before it is shown.
        await(() -> view.getX() < 0);
        // A negative X shows the text has moved left. The 100 ms idle lets the end of that scroll
        // settle before the next text is queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view.setNextText("Weekend trips");
        // The sleep uses real time: 1500 ms is longer than the 1000 ms end pause, so the waiting
        // text is already due when the reset comes.
        Thread.sleep(1500);
        view.resetText();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Empty text means the queued text was dropped by the reset rather than shown after it.
        assertEquals("", view.getText().toString());

        // Ended while the text slides in, the text stays where it is.
        view.setDisplayDuration(100_000);
        view.setNextText(wide);
        view.endScroll();
        float x = view.getX();
        // Five rounds advance both the looper and real time by 100 ms each, 500 ms in all, so
        // pending posts and timers would have moved the view if they still ran.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        // A delta of 0 demands that the position has not changed at all.
        assertEquals(x, view.getX(), 0f);
    }

    @Test
    public void suggestRowReboundToAnItemWithoutIconKeepsNoEarlierIcon() throws Exception {
        SuggestAdapter adapter = new SuggestAdapter();
        SuggestAd withIcon = new SuggestAd();
        withIcon.setIconUrl(server.getBaseUrl() + "/suggest/icon/501.png");
        // Item 0 has an icon URL and item 1 has none.
        adapter.set(new SuggestAd[] {withIcon, new SuggestAd()});
        SuggestAdapter.ViewHolder reused = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        SuggestAdapter.ViewHolder other = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        // Binding both holders to item 0 puts two loads of the same icon in flight; reused is then
        // rebound to the item without an icon before either load answers.
        adapter.onBindViewHolder(reused, 0);
        adapter.onBindViewHolder(other, 0);
        adapter.onBindViewHolder(reused, 1);

        // Both loads of the same picture answer together.
        await(() -> ((ImageView) other.itemView.findViewById(R.id.suggest_icon_view)).getDrawable() != null);
        // The cast also requires that reused still holds a BitmapDrawable, but one with no bitmap.
        // The earlier icon's late answer must not land in the row that has been rebound.
        assertNull(((BitmapDrawable) ((ImageView) reused.itemView.findViewById(R.id.suggest_icon_view))
                .getDrawable()).getBitmap());
    }

    @Test
    public void adBarTapsOpenOnceOrNotAtAllAndASuggestSearchNeedsNoExtractedText() throws Exception {
        AdView adView = new AdView(context);
        AtomicInteger left = new AtomicInteger();
        // The dynamic proxy implements every AdViewListener method, but only onAdLeftApplication
        // is counted; all calls return null.
        adView.setAdViewListener((AdViewListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AdViewListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onAdLeftApplication")) {
                        left.incrementAndGet();
                    }
                    return null;
                }));

        // A CPC icon ad opens on the lift of a tap, not on each touch event.
        OmegaAd iconAd = new Gson().fromJson("{\"title\":\"Weekend trips\",\"iconURL\":\"" + server.getBaseUrl()
                + "/icon/102.png\",\"clickURL\":\"https://example.com/click\",\"isCpc\":true}", OmegaAd.class);
        // Handing the parsed ad straight to the callback fills the icon layout without any request
        // to the server.
        new AdViewOmegaAdCallback(true, adView, Collections.emptyList(), new AdUserInfo()).onSuccess(iconAd);
        View iconLayout = adView.findViewById(R.id.icon_ad_layout);
        // Down, move and up at the same point make one tap of three events, so a count of 1 proves
        // the ad opened on the lift only.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            iconLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        }
        assertEquals(1, left.get());

        // The promotion banner's picture address names no store id: the tap opens the picture and reports nothing.
        AtomicInteger reported = new AtomicInteger();
        // The listener is a Kotlin function type, so the lambda has to return Unit.INSTANCE.
        adView.showSelfDefinedBannerAd(n -> {
            reported.set(n);
            return Unit.INSTANCE;
        });
        // Earlier intents are cleared so that the next started activity is the one this click
        // starts.
        shadowOf((Application) context).clearNextStartedActivities();
        adView.findViewById(R.id.banner_ad_image_view).performClick();
        assertEquals("https", shadowOf((Application) context).getNextStartedActivity().getData().getScheme());
        // The value stays at its initial 0.
        assertEquals(0, reported.get());

        // With fullEditor set to true, BaseInputConnection keeps its own Editable, so the inserted
        // word can be read back.
        BaseInputConnection editor = new BaseInputConnection(adView, true);
        adView.searchWithSuggestWord(editor, "coffee");
        assertEquals("coffee", editor.getEditable().toString());
    }

    @Test
    public void animationFlagRoundTripsOnceAContextIsStored() {
        // No context has been stored yet, so the flag is not kept and reads false.
        AdManager.INSTANCE.setAnimationEnable(true);
        assertFalse(AdManager.INSTANCE.getAnimationEnable());

        // initPoikey stores the context, and from then on the flag round-trips both ways.
        AdManager.initPoikey(context, InitializePoikeyParameter.newBuilder().setParams("k", "d", false).build());
        AdManager.INSTANCE.setAnimationEnable(true);
        assertTrue(AdManager.INSTANCE.getAnimationEnable());
        AdManager.INSTANCE.setAnimationEnable(false);
        assertFalse(AdManager.INSTANCE.getAnimationEnable());
    }

    @Test
    public void setupFetchesConfigAndStoresUserInfo() throws Exception {
        setUpWithServer();

        AdUserInfo info = storedUserInfo();
        assertEquals("poikey", info.getSymbol());
        assertEquals("poikey-ad-token", info.getToken());
        assertEquals(5, info.getCountPerRetargetAd());
        assertEquals("poikey-admob-banner", info.getAdMobUnitId());
        // Setup also starts the MobileAds initialisation, which finishes asynchronously.
        await(MobileAds::isInitialized);
    }

    @Test
    public void trackActionPostsToTheActionLog() throws Exception {
        setUpWithServer();

        AdManager.INSTANCE.trackAction("open \"settings\"");
        // The posted JSON must escape the quotes in the action, send v as null when no value is
        // given, and include an et field.
        await(() -> server.getLog().stream().anyMatch(line -> line.startsWith("/api/v3/action_log")
                && line.contains("\"a\":\"open \\\"settings\\\"\"") && line.contains("\"v\":null") && line.contains("\"et\":")));
    }

    @Test
    public void presetThemesDeliverTheGenresTheServerHolds() throws Exception {
        setUpWithServer();

        AtomicReference<String> json = new AtomicReference<>();
        AdManager.INSTANCE.getPresetCustomThemesFromServer((successful, result) -> json.set(successful + " " + result));
        await(() -> json.get() != null);

        assertTrue(json.get().startsWith("true "));
        // The callback result is "true " followed by JSON, and substring(5) drops those five
        // characters.
        JSONArray genres = new JSONArray(json.get().substring(5));
        assertEquals(2, genres.length());
        assertEquals("Simple", genres.getJSONObject(0).getString("n"));
        assertEquals("seasons_spring", genres.getJSONObject(1).getJSONArray("g").getJSONObject(0).getString("k"));
    }

    @Test
    public void chunkedReplyIsRead() throws Exception {
        setUpWithServer();
        // The flag is set after setup, so only the themes request gets a chunked reply.
        server.chunked = true;

        AtomicReference<String> json = new AtomicReference<>();
        AdManager.INSTANCE.getPresetCustomThemesFromServer((successful, result) -> json.set(successful + " " + result));
        await(() -> json.get() != null);
        assertTrue(json.get(), json.get().startsWith("true [{"));
    }

    @Test
    public void requestTheServerCannotDecryptReachesTheFailurePath() throws Exception {
        // This key differs from the one the server was built with, so the server cannot decrypt
        // the request.
        AdManager.setupInActivity(context, NorbemexTestSupport.parameter("ffffffffffffffff", IV));
        // The test waits only for non-null, because retention day 7 never arrives here.
        await(() -> storedUserInfo() != null);

        AtomicReference<String> result = new AtomicReference<>();
        AdManager.INSTANCE.getPresetCustomThemesFromServer((successful, json) -> result.set(successful + " " + json));
        await(() -> result.get() != null);
        // This is "false" with a null result.
        assertEquals("false null", result.get());
        assertEquals(0, storedUserInfo().getAdRetentionDay());
    }

    @Test
    public void serverThatIsDownReachesTheFailurePath() throws Exception {
        setUpWithServer();
        // The server is stopped after setup, so the ad request meets a closed port rather than an
        // HTTP status.
        server.stop();

        AtomicInteger failure = new AtomicInteger(0);
        AtomicReference<OmegaAd> ad = new AtomicReference<>();
        // The id 101 is the keyword id that KeywordDatabaseTest maps to the "Coffee beans" ad.
        OmegaAdManager.getInstance(context).getAd(Collections.singletonList(101L), null, null,
                new OmegaAdManager.GetOmegaAdCallback() {
                    @Override
                    public void onEmpty() {
                    }

                    @Override
                    public void onFailure(int httpResultCode) {
                        failure.set(httpResultCode);
                    }

                    @Override
                    public void onSuccess(OmegaAd omegaAd) {
                        ad.set(omegaAd);
                    }
                });
        await(() -> failure.get() != 0);
        // -1 is the code reported when no HTTP status was received.
        assertEquals(-1, failure.get());
        assertNull(ad.get());
    }
}
