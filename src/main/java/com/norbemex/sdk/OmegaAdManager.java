/*
 * Talks to the ad server. Every request starts from the stored ad user info, checked by
 * loadValidUserInfo, and from createParams, which adds symbol, token, version, language and OS
 * fields; it is then posted with the key and IV held here. getConfigFromServer merges the reply
 * into the user info and writes it back, getAd decodes one ad, and the track calls post without
 * waiting for a reply. downloadData chains the keyword, suggest keyword, animation and preset
 * image downloaders. The setters must be called before the requests that use their values, because
 * each request reads the fields when it is built.
 */
package com.norbemex.sdk;

import android.content.Context;
import android.inputmethodservice.InputMethodService;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.norbemex.sdk.downloader.AnimationsDownloader;
import com.norbemex.sdk.downloader.BaseDownloader;
import com.norbemex.sdk.downloader.KeywordsDownloader;
import com.norbemex.sdk.downloader.PresetCustomThemesDownloader;
import com.norbemex.sdk.downloader.SuggestKeywordsDownloader;
import com.norbemex.sdk.model.AdUserInfo;
import com.norbemex.sdk.model.OmegaAd;
import com.norbemex.sdk.net.API;
import com.norbemex.sdk.net.HTTPClient;
import com.norbemex.sdk.pref.AdNetworkPreferences_;
import com.norbemex.sdk.util.Logger;

import org.msgpack.core.MessagePack;
import org.msgpack.core.MessageUnpacker;
import org.msgpack.value.Value;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The ad engine: the config from the ad server, ads for keyword ids, tracking and the action log,
 * the preset themes, and the downloads of the keyword, suggest keyword and animation data.
 * Requests carry the stored user's symbol and token and are sealed with the keys set by setup;
 * callbacks run on the main thread.
 */
public final class OmegaAdManager {
    /**
     * Gets the user info once the reply has been merged and written. It gets null when setup is
     * missing, the request fails, the reply is empty or it can't be read.
     */
    public interface GetSettingCallback {
        void onComplete(AdUserInfo info);
    }

    /**
     * Each path through getAd ends in one of these: onEmpty for an empty reply, onFailure with an
     * HTTP status or an AdErrorCode, or onSuccess with the decoded ad.
     */
    public interface GetOmegaAdCallback {
        void onEmpty();

        void onFailure(int httpResultCode);

        void onSuccess(OmegaAd omegaAd);
    }

    /**
     * Created by the first getInstance call and kept from then on.
     */
    private static OmegaAdManager sharedInstance;

    /**
     * Always the application context, so the instance keeps no activity alive.
     */
    private final Context context;
    private final DataManager dataManager;
    /**
     * Only stored and read back here; no request in this class uses it.
     */
    private String hash;
    /**
     * Key and IV seal every post and are copied into each downloader by withKeys; both stay null
     * until setKeys.
     */
    private String key;
    private String iv;
    /**
     * Sent as "pk" with ad requests and with the window-shown log.
     */
    private boolean isPoiKey;
    /**
     * Sent as "it" with ad requests, and left out while null.
     */
    private String inputType;
    /**
     * Holds the ids of the latest getAd call; getAd replaces it and clearKeywords resets it.
     */
    private List<Long> keywords = new ArrayList<>();

    private OmegaAdManager(Context context) {
        this.context = context;
        this.dataManager = DataManager.Companion.getInstance(context);
    }

    /** The first call creates the instance with the application context; later calls reuse it. */
    public static OmegaAdManager getInstance(Context context) {
        if (sharedInstance == null) {
            sharedInstance = new OmegaAdManager(context.getApplicationContext());
        }
        return sharedInstance;
    }

    /** Animations are offered when the user enabled them and an animation download has finished. */
    public static boolean isAnimationAvailable(Context context) {
        AdNetworkPreferences_ preferences = new AdNetworkPreferences_(context);
        // Both must hold; an update epoch of 1 or less counts as no finished download.
        return preferences.isAnimationEnabled().get() && preferences.latestAnimationUpdateEpoch().get() > 1;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setKeys(String key, String iv) {
        this.key = key;
        this.iv = iv;
    }

    public void setIsPoiKey(boolean isPoiKey) {
        this.isPoiKey = isPoiKey;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public void clearKeywords() {
        // A new list rather than clear(), because the previous list may already sit in a pending
        // request's params as "ks" and must keep its ids.
        keywords = new ArrayList<>();
    }

    private String getVersionName() {
        try {
            // Any failure, not only a missing package, falls back to the fixed text below.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "Unknown version";
        }
    }

    private Map<String, Object> createParams(AdUserInfo userInfo) {
        // Insertion order is kept, and callers append their own keys after these seven.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("s", userInfo.getSymbol());
        params.put("t", userInfo.getToken());
        params.put("v", getVersionName());
        params.put("p", 2);
        // With the default locale en_US, "l" is "en" and "lc" is "en_US".
        params.put("l", Locale.getDefault().getLanguage());
        params.put("ov", Build.VERSION.RELEASE);
        params.put("lc", Locale.getDefault().toString());
        return params;
    }

    private AdUserInfo loadValidUserInfo() {
        AdUserInfo userInfo = dataManager.getAdUserInfo().load();
        // Nothing stored and a record that fails isValid are treated alike: the error is logged
        // and null returned, which every request method takes as a reason to stop.
        if (userInfo == null || !userInfo.isValid()) {
            Logger.INSTANCE.applicationError("Must call AdManager.setup() first.");
            return null;
        }
        return userInfo;
    }

    private <T extends BaseDownloader> T withKeys(T downloader) {
        // The current key and IV are copied now, so a later setKeys doesn't reach a downloader
        // already built. The generic type lets callers use the subclass's own download overloads.
        downloader.setKeys(key, iv);
        return downloader;
    }

    /**
     * The reply is a msgpack map of the settings; they are stored into the user info, which is
     * handed on once written. Without a valid user info or a readable reply the callback gets null.
     */
    public void getConfigFromServer(GetSettingCallback callback) {
        AdUserInfo userInfo = loadValidUserInfo();
        if (userInfo == null) {
            callback.onComplete(null);
            return;
        }
        HTTPClient.INSTANCE.postAsBytes(API.SETTING.getURL(context), key, iv, createParams(userInfo), (bytes, e, status) -> {
            // A transport error, a missing body and an empty body all end with null, leaving the
            // stored user info untouched.
            if (e != null || bytes == null || bytes.length == 0) {
                callback.onComplete(null);
                return;
            }
            // The ad network ids start from the stored values, so an id the reply leaves out keeps
            // its old value. Each pair is set together once parsing ends.
            String adMobId = userInfo.getAdMobId();
            String adMobUnitId = userInfo.getAdMobUnitId();
            String moPubId = userInfo.getMoPubId();
            String moPubUnitId = userInfo.getMoPubUnitId();
            try (MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(bytes)) {
                // The reply must decode to a map with string keys, and unknown keys are skipped. A
                // non-string key, a wrong value type or an integer too big for an int throws into
                // the catch below.
                for (Map.Entry<Value, Value> entry : unpacker.unpackValue().asMapValue().map().entrySet()) {
                    Value value = entry.getValue();
                    switch (entry.getKey().asStringValue().asString()) {
                        case "ad_retention_day": userInfo.setAdRetentionDay(value.asIntegerValue().toInt()); break;
                        case "count_per_retarget_ad": userInfo.setCountPerRetargetAd(value.asIntegerValue().toInt()); break;
                        case "count_per_startup_ad": userInfo.setCountPerStartupAd(value.asIntegerValue().toInt()); break;
                        case "ad_mob_id": adMobId = value.asStringValue().asString(); break;
                        case "ad_mob_unit_id": adMobUnitId = value.asStringValue().asString(); break;
                        case "mo_pub_id": moPubId = value.asStringValue().asString(); break;
                        case "mo_pub_unit_id": moPubUnitId = value.asStringValue().asString(); break;
                        case "keyword_dictionary_url": userInfo.setKeywordDictionaryUrl(value.asStringValue().asString()); break;
                        case "keyword_dictionary_epoch": userInfo.setKeywordDictionaryEpoch(value.asIntegerValue().toLong()); break;
                        default: break;
                    }
                }
            } catch (Exception ex) {
                // Settings already copied onto userInfo stay on this loaded copy only, since
                // nothing is written on this path.
                Logger.INSTANCE.error("OmegaAdManager config: " + ex, ex);
                callback.onComplete(null);
                return;
            }
            userInfo.setAdMob(adMobId, adMobUnitId);
            userInfo.setMoPub(moPubId, moPubUnitId);
            // The callback waits for the file write, so anything it loads afterwards sees the new
            // settings.
            dataManager.getAdUserInfo().writeAsync(userInfo, () -> callback.onComplete(userInfo));
        });
    }

    /**
     * Asks for an ad for the keyword ids just typed ("ks") and the ones shown before ("ps"). The
     * reply is one msgpack string holding the ad as JSON; an empty reply means no ad.
     */
    public void getAd(List<Long> keywordIds, List<Long> prevIds, InputMethodService ims, GetOmegaAdCallback callback) {
        AdUserInfo userInfo = loadValidUserInfo();
        if (userInfo == null) {
            // Without setup the ad request is never sent.
            callback.onFailure(AdErrorCode.NOT_INITIALIZE_SDK);
            return;
        }
        // This copy is what the request sends as "ks" once the advertising id arrives, so later
        // changes to the caller's list don't reach it. A null list sends an empty one.
        keywords = keywordIds == null ? new ArrayList<>() : new ArrayList<>(keywordIds);
        // Read now, before the advertising id lookup, so "ap" names the app that was focused when
        // getAd was called.
        EditorInfo editorInfo = ims == null ? null : ims.getCurrentInputEditorInfo();
        AdManager.INSTANCE.getAdvertisingId((isLimitEnabled, advertisingId) -> {
            Map<String, Object> params = createParams(userInfo);
            params.put("ks", keywords);
            params.put("ps", prevIds == null ? new ArrayList<Long>() : prevIds);
            params.put("i", advertisingId);
            params.put("pk", isPoiKey);
            if (inputType != null) {
                params.put("it", inputType);
            }
            // "ap" carries the host app's package and is left out when there is no editor or no
            // package name.
            if (editorInfo != null && editorInfo.packageName != null) {
                params.put("ap", editorInfo.packageName);
            }
            HTTPClient.INSTANCE.postAsBytes(API.GET_AD.getURL(context), key, iv, params, (bytes, e, status) -> {
                // A request error reports the status the client passed along, not an AdErrorCode.
                if (e != null) {
                    callback.onFailure(status);
                    return;
                }
                // No body means the server had no ad for these keywords.
                if (bytes == null || bytes.length == 0) {
                    callback.onEmpty();
                    return;
                }
                OmegaAd omegaAd;
                try (MessageUnpacker unpacker = MessagePack.newDefaultUnpacker(bytes)) {
                    // The reply has two layers: msgpack wraps one string, and that string is JSON
                    // read into OmegaAd. A reply that isn't a string, or holds bad JSON, goes to
                    // the catch.
                    String json = unpacker.unpackValue().asStringValue().asString();
                    omegaAd = new ObjectMapper().readValue(json, OmegaAd.class);
                } catch (Exception ex) {
                    Logger.INSTANCE.error("OmegaAdManager ad: " + ex, ex);
                    callback.onFailure(AdErrorCode.INVALID_RESPONSE);
                    return;
                }
                callback.onSuccess(omegaAd);
            });
        });
    }

    public void trackImpressions(ViewGroup parent, OmegaAd omegaAd) {
        List<String> urls = omegaAd.getImpressionURLs();
        // An ad without impression URLs records nothing; null or empty entries are skipped one by
        // one.
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) {
                // Each URL is loaded through a web view inside parent rather than by a plain
                // request.
                HTTPClient.INSTANCE.trackInWebView(parent, url);
            }
        }
    }

    /** Logs that the keyboard was shown, with the advertising id ("i"). */
    public void trackWindowShown() {
        AdUserInfo userInfo = loadValidUserInfo();
        if (userInfo == null) {
            return;
        }
        AdManager.INSTANCE.getAdvertisingId((isLimitEnabled, advertisingId) -> {
            Map<String, Object> params = createParams(userInfo);
            params.put("i", advertisingId);
            params.put("pk", isPoiKey);
            // Sent with no callback, so the reply and any error are dropped.
            HTTPClient.INSTANCE.postAsBytes(API.LOG_SHOW_KEYBOARD.getURL(context), key, iv, params, null);
        });
    }

    /** Logs one user action ("a"), such as the keyboard SDK's action log events. */
    public void trackAction(String action) {
        AdUserInfo userInfo = loadValidUserInfo();
        // A null action is dropped just as missing setup is, but without a log line.
        if (userInfo == null || action == null) {
            return;
        }
        Map<String, Object> params = createParams(userInfo);
        params.put("a", action);
        HTTPClient.INSTANCE.postAsBytes(API.ACTION.getURL(context), key, iv, params, null);
    }

    public void getPresetCustomThemesFromServer(PresetCustomThemesDownloader.GetPresetCustomThemeCallback callback) {
        // A fresh downloader on each call, carrying the current key and IV.
        withKeys(new PresetCustomThemesDownloader(context, dataManager)).download(callback);
    }

    /**
     * Updates the keyword dictionary (the full file from url when there is none yet, else the
     * changes since the last epoch), then the suggest keywords, then the animations and their preset
     * images, one after the other; each step runs whether the one before succeeded or not.
     */
    public void downloadData(String url, long epoch) {
        // The steps are built last to first because each one needs the next already in hand; the
        // keyword download at the end starts the chain.
        Runnable animations = () -> {
            AnimationsDownloader downloader = withKeys(new AnimationsDownloader(context, dataManager));
            downloader.download(new BaseDownloader.CompleteCallback() {
                @Override
                public void onSuccess() {
                    // Preset images load only after the animation download succeeds; any failure
                    // here just ends the chain quietly.
                    downloader.downloadPresetImages(new BaseDownloader.CompleteCallback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                }

                @Override
                public void onFailed() {
                }
            });
        };
        Runnable suggestKeywords = () -> withKeys(new SuggestKeywordsDownloader(context, dataManager)).download(new BaseDownloader.CompleteCallback() {
            @Override
            public void onSuccess() {
                animations.run();
            }

            @Override
            public void onFailed() {
                animations.run();
            }
        });
        // url and epoch go only to the keyword download, the one step that uses them.
        withKeys(new KeywordsDownloader(context, dataManager)).download(url, epoch, new BaseDownloader.CompleteCallback() {
            @Override
            public void onSuccess() {
                suggestKeywords.run();
            }

            @Override
            public void onFailed() {
                suggestKeywords.run();
            }
        });
    }
}
