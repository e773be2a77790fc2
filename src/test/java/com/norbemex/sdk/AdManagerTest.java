package com.norbemex.sdk;

import static com.norbemex.sdk.NorbemexTestSupport.IV;
import static com.norbemex.sdk.NorbemexTestSupport.KEY;
import static com.norbemex.sdk.NorbemexTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.ads.MobileAds;
import com.norbemex.adserver.AdServer;
import com.norbemex.sdk.model.AdUserInfo;
import com.norbemex.sdk.model.OmegaAd;
import com.norbemex.sdk.net.KeyboardToken;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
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

    private AdUserInfo storedUserInfo() {
        return DataManager.Companion.getInstance(context).getAdUserInfo().load();
    }

    private void setUpWithServer() throws Exception {
        AdManager.setupInActivity(context, NorbemexTestSupport.parameter(KEY, IV));
        await(() -> storedUserInfo() != null && storedUserInfo().getAdRetentionDay() == 7);
    }

    @Test
    public void initPoikeyStoresWhatKeyboardTokenReads() throws Exception {
        AdManager.initPoikey(context, InitializePoikeyParameter.newBuilder()
                .setParams("poikey-base-key", "device-42", false).build());
        KeyboardToken keyboardToken = new KeyboardToken(DataManager.Companion.getInstance(context));
        await(() -> keyboardToken.getKeyboardToken() != null);

        // OpenSSL "Salted__" layout, key and IV from MD5 over key + salt (EVP_BytesToKey)
        byte[] sealed = Base64.getDecoder().decode(keyboardToken.getKeyboardToken());
        byte[] salt = Arrays.copyOfRange(sealed, 8, 16);
        byte[] derived = new byte[48];
        byte[] block = new byte[0];
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        for (int filled = 0; filled < 48; filled += 16) {
            md5.update(block);
            md5.update("poikey-base-key".getBytes(StandardCharsets.UTF_8));
            md5.update(salt);
            block = md5.digest();
            System.arraycopy(block, 0, derived, filled, 16);
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOfRange(derived, 0, 32), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(derived, 32, 48)));
        JSONObject token = new JSONObject(new String(cipher.doFinal(Arrays.copyOfRange(sealed, 16, sealed.length)),
                StandardCharsets.UTF_8));
        assertEquals("device-42", token.getString("device_id"));
    }

    @Test
    public void animationFlagRoundTripsOnceAContextIsStored() {
        AdManager.INSTANCE.setAnimationEnable(true);
        assertFalse(AdManager.INSTANCE.getAnimationEnable());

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
        await(MobileAds::isInitialized);
    }

    @Test
    public void trackActionPostsToTheActionLog() throws Exception {
        setUpWithServer();

        AdManager.INSTANCE.trackAction("open \"settings\"");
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
        JSONArray genres = new JSONArray(json.get().substring(5));
        assertEquals(2, genres.length());
        assertEquals("Simple", genres.getJSONObject(0).getString("n"));
        assertEquals("seasons_spring", genres.getJSONObject(1).getJSONArray("g").getJSONObject(0).getString("k"));
    }

    @Test
    public void chunkedReplyIsRead() throws Exception {
        setUpWithServer();
        server.chunked = true;

        AtomicReference<String> json = new AtomicReference<>();
        AdManager.INSTANCE.getPresetCustomThemesFromServer((successful, result) -> json.set(successful + " " + result));
        await(() -> json.get() != null);
        assertTrue(json.get(), json.get().startsWith("true [{"));
    }

    @Test
    public void requestTheServerCannotDecryptReachesTheFailurePath() throws Exception {
        AdManager.setupInActivity(context, NorbemexTestSupport.parameter("ffffffffffffffff", IV));
        await(() -> storedUserInfo() != null);

        AtomicReference<String> result = new AtomicReference<>();
        AdManager.INSTANCE.getPresetCustomThemesFromServer((successful, json) -> result.set(successful + " " + json));
        await(() -> result.get() != null);
        assertEquals("false null", result.get());
        assertEquals(0, storedUserInfo().getAdRetentionDay());
    }

    @Test
    public void serverThatIsDownReachesTheFailurePath() throws Exception {
        setUpWithServer();
        server.stop();

        AtomicInteger failure = new AtomicInteger(0);
        AtomicReference<OmegaAd> ad = new AtomicReference<>();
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
        assertEquals(-1, failure.get());
        assertNull(ad.get());
    }
}
