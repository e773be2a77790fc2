/*
 * Drives the keyboard input method service end to end under Robolectric: each test starts a
 * session, taps keys or clicks views, then polls with await until background network or database
 * work shows on screen. setUp clears the SDK singletons and FileProvider's path cache and starts a
 * fresh local stamp server, which tearDown stops, so no test sees another's context or server.
 * Some tests start extra local servers and point the SDK at them through system properties. Others
 * reach private fields by reflection to check the service's wiring or cache sizing directly.
 */
package com.example.poikey;

import static com.example.poikey.KeyboardRun.IV;
import static com.example.poikey.KeyboardRun.KEY;
import static com.example.poikey.KeyboardRun.await;
import static com.example.poikey.KeyboardRun.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.LruCache;
import android.view.View;
import android.view.inputmethod.InputMethod;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.norbemex.adserver.AdServer;
import com.norbemex.sdk.AdManager;
import com.norbemex.sdk.DataManager;
import com.norbemex.sdk.InitializePoikeyParameter;
import com.norbemex.sdk.NorbemexTestSupport;
import com.norbemex.sdk.db.AppDatabaseSingleton;
import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.database.DatabaseManager;
import com.zenvovan.keyboard.sdk.keyboard.stamp.ApiClient;
import com.zenvovan.keyboard.sdk.keyboard.stamp.FileManager;
import com.zenvovan.keyboard.sdk.keyboard.stamp.ImageAd;
import com.zenvovan.keyboard.sdk.keyboard.stamp.Recommend;
import com.zenvovan.keyboard.sdk.keyboard.stamp.Stamp;
import com.zenvovan.keyboard.sdk.keyboard.stamp.StampAd;
import com.zenvovan.keyboard.sdk.keyboard.stamp.StampKeyboardManager;
import com.zenvovan.keyboard.sdk.keyboard.stamp.StampListAdapter;
import com.zenvovan.keyboard.sdk.keyboard.stamp.StampPreviewDialog;
import com.zenvovan.keyboard.sdk.keyboard.stamp.StampView;
import com.zenvovan.keyboard.sdk.keyboard.stamp.server.StampServer;
import com.zenvovan.keyboard.sdk.model.ImageData;
import com.zenvovan.keyboard.sdk.mozc.AdView;
import com.zenvovan.keyboard.sdk.server.SdkApiServer;
import com.zenvovan.keyboard.sdk.util.ImageFormat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Robolectric builds PoikeyApplication for each test, so its setup runs before setUp does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PoikeyApplication.class)
public class PoikeyInputMethodServiceTest {

  private final Context context = RuntimeEnvironment.getApplication();
  private StampServer stampServer;

  /** The SDK's singletons keep the first context: each test starts them over. */
  @Before
  public void setUp() throws Exception {
    // Setting each static instance field to null makes the next sharedInstance call build a new
    // object with this test's application. A class without such a field throws
    // NoSuchFieldException and fails setUp.
    for (Class<?> type : new Class<?>[] {ApiClient.class, FileManager.class, DatabaseManager.class}) {
      Field field = type.getDeclaredField("instance");
      field.setAccessible(true);
      field.set(null, null);
    }
    // FileProvider keeps the directories of the first app it served, which another test's was.
    Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
    paths.setAccessible(true);
    ((java.util.Map<?, ?>) paths.get(null)).clear();
    NorbemexTestSupport.resetSdk();
    // The stamp list test relies on this server's paging: 20 stamps on the first page and 30 in
    // all after page 2.
    stampServer = KeyboardRun.startStampServer(30);
  }

  @After
  public void tearDown() {
    // Stopping here frees the port even when a test fails; the test that stops the server itself
    // starts it again so this call still has a running server.
    stampServer.stop();
  }

  private static void openStamps(KeyboardRun.Session session) {
    // Stamp tests find this key by its label string, so a change to that label breaks all of them.
    session.tapKey("☆123");
  }

  @Test
  public void inputViewHoldsTheKeyboardTheAdBarAndTheStampPanel() throws Exception {
    KeyboardRun.Session session = KeyboardRun.Session.start();

    // The default layout has 20 keys; the ad test switches to QWERTY before it types letters.
    assertEquals(20, session.view.getKeyboardView().getKeyboard().getKeys().size());
    assertTrue(session.view.findViewById(R.id.ad_view) instanceof AdView);
    assertTrue(session.view.findViewById(R.id.keyboard_animation_layout) instanceof RelativeLayout);
    assertTrue(session.view.findViewById(R.id.stamp_preview_dialog) instanceof StampPreviewDialog);
    StampView stampView = session.view.findViewById(R.id.stamp_view);
    assertFalse(stampView.isShowing());

    // The panel shows only after the key tap, and its first tab is the one tagged "list".
    openStamps(session);
    assertTrue(stampView.isShowing());
    assertEquals("list", ((TabLayout) session.view.findViewById(R.id.stamp_view_tab_layout))
        .getTabAt(0).getTag());
  }

  @Test
  public void systemFindsTheKeyboardByItsInputMethodFilter() {
    // queryIntentServices matches manifest intent filters, so exactly one service may declare the
    // input method action.
    List<ResolveInfo> found = context.getPackageManager()
        .queryIntentServices(new Intent(InputMethod.SERVICE_INTERFACE), 0);
    assertEquals(1, found.size());
    assertEquals(PoikeyInputMethodService.class.getName(), found.get(0).serviceInfo.name);
  }

  @Test
  public void startBannerClaimsItsAnyPointOnceWithTheModalThenTheErrorMessage() throws Exception {
    AutoCloseable points = KeyboardRun.startPointsServer();
    AdManager.initPoikey(context,
        InitializePoikeyParameter.Companion.newBuilder().setParams(KEY, "device-1", false).build());
    // The banner appears only once the points info has loaded, so the session starts after that
    // load.
    await(() -> DataManager.Companion.getInstance(context).getPoikeyInfo().load() != null);

    KeyboardRun.Session session = KeyboardRun.Session.start();
    View banner = session.view.findViewById(com.norbemex.sdk.R.id.banner_poikey_layout);
    await(() -> banner.getVisibility() == View.VISIBLE);
    View dialog = session.view.findViewById(R.id.text_dialog);
    // The first click claims the point: the dialog first stays gone, then opens with its image.
    banner.performClick();
    // The tap returns before the request: it runs off the main thread.
    assertEquals(View.GONE, dialog.getVisibility());
    await(() -> dialog.getVisibility() == View.VISIBLE);
    assertEquals(View.VISIBLE, session.view.findViewById(R.id.text_dialog_image).getVisibility());

    // A second claim fails, so the dialog shows only text, which must begin with the server's
    // failure message.
    banner.performClick();
    await(() -> session.view.findViewById(R.id.text_dialog_image).getVisibility() == View.GONE);
    assertTrue(((TextView) session.view.findViewById(R.id.text_dialog_text)).getText().toString()
        .startsWith("デイリーポイントの獲得に失敗しました"));
    // Clearing the property keeps later tests from using this server's URL.
    System.clearProperty("poikey.api.url");
    points.close();
  }

  @Test
  public void dueLoginBonusShowsItsPointsOnceAndNotAgainInThePeriod() throws Exception {
    SdkApiServer sdkServer = new SdkApiServer(KEY, IV);
    sdkServer.start();
    // Points the SDK at the local server so the login bonus request reaches it.
    System.setProperty("keyboard.sdk.api.url", sdkServer.getBaseUrl());
    // The user must be logged in before the session starts, because showing the input view checks
    // for a due bonus.
    DatabaseManager.sharedInstance(context).initUserInfo();
    DatabaseManager.sharedInstance(context).setUserId("user-1");
    await(() -> DatabaseManager.sharedInstance(context).getUserInfo() != null
        && DatabaseManager.sharedInstance(context).getUserInfo().isLogin());

    KeyboardRun.Session session = KeyboardRun.Session.start();
    View dialog = session.view.findViewById(R.id.text_dialog);
    await(() -> dialog.getVisibility() == View.VISIBLE);
    assertTrue(((TextView) session.view.findViewById(R.id.text_dialog_text)).getText().toString()
        .contains("10ポイント"));
    // Waits until the bonus period counts as used, so a later check finds nothing due.
    await(() -> !DatabaseManager.sharedInstance(context).getUserInfo().isLoginBonusTime());

    // Hiding and showing the window runs the bonus check again; the idle rounds give any
    // background work time to show a dialog, which must stay gone.
    session.service.onWindowHidden();
    session.service.onWindowShown();
    for (int i = 0; i < 20; i++) {
      idle();
    }
    assertEquals(View.GONE, dialog.getVisibility());
    sdkServer.stop();
  }

  @Test
  public void stampListPagesInAndAPickedStampReachesTheEditorAsContent() throws Exception {
    KeyboardRun.Session session = KeyboardRun.Session.start();
    openStamps(session);
    // More than one item means the first page has arrived on top of the launch cell.
    await(() -> session.stampList() != null && session.stampList().getAdapter() != null
        && session.stampList().getAdapter().getItemCount() > 1);
    RecyclerView list = session.stampList();
    // The launch cell, 20 stamps with an ad after the 10th and 20th, and the row that loads more.
    assertEquals(1 + 20 + 2 + 1, list.getAdapter().getItemCount());

    // Reaching the load-more row requests page 2.
    list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    // Following the pattern above, 1 launch cell + 30 stamps + 3 ads (after the 10th, 20th and
    // 30th) gives 34, with no load-more row, since the server has no further stamps.
    await(() -> session.stampList().getAdapter().getItemCount() == 1 + 30 + 3);
    assertTrue(stampServer.requests.contains("GET /stamps?page=2"));

    session.stampList().scrollToPosition(0);
    // Position 1 is the first stamp; its progress bar goes away once the thumbnail is loaded, and
    // only then does the click open a preview.
    await(() -> {
      View cell = session.stampList().getLayoutManager().findViewByPosition(1);
      return cell != null
          && cell.findViewById(R.id.stamp_list_item_progress_bar).getVisibility() == View.GONE;
    });
    session.stampList().getLayoutManager().findViewByPosition(1).performClick();
    View send = session.view.findViewById(R.id.stamp_preview_send_button);
    // The send button is enabled once the preview has its image.
    await(send::isEnabled);
    send.performClick();

    assertEquals(1, session.contents.size());
    Uri uri = session.contents.get(0);
    // The authority is the FileProvider's, which is why setUp clears its path cache.
    assertEquals(context.getPackageName() + ".provider", uri.getAuthority());
    assertTrue(uri.getPath(), uri.getPath().endsWith("/s1.png"));
    // getFormat looks at the cached file's contents, so the stamp written to stamp/s1.png must
    // really be a PNG.
    assertEquals(ImageFormat.PNG, ImageFormat.Companion.getFormat(new File(context.getCacheDir(), "stamp/s1.png")));
  }

  @Test
  public void committedWordWithAMatchingKeywordShowsAnAd() throws Exception {
    AdServer adServer = NorbemexTestSupport.startServer();
    AdManager.setupInService(context, NorbemexTestSupport.parameter(KEY, IV));
    // The keyword ads need the ad user info loaded before the session starts.
    await(() -> DataManager.Companion.getInstance(context).getAdUserInfo().load() != null);
    KeyboardRun.Session session = KeyboardRun.Session.start();
    AtomicLong maxId = new AtomicLong();
    await(() -> {
      // The DAO query runs on a new thread that is joined at once, so the poll stays synchronous
      // while the database is read off the main thread.
      Thread thread = new Thread(() -> maxId.set(
          AppDatabaseSingleton.INSTANCE.getKeywordInstance(context).keywordDao().getMaxId()));
      thread.start();
      try {
        thread.join();
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
      return maxId.get() == 104L;
    });
    // commit writes synchronously, so the layout is already stored when onStartInputView reads it.
    android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putString("pref_portrait_keyboard_layout_key", "QWERTY").commit();
    // Passing true as restarting makes the service load the keyboard again with the QWERTY layout.
    session.service.onStartInputView(session.editorInfo, true);

    // split("") yields one-character strings: c, o, f, f, e, e.
    for (String letter : "coffee".split("")) {
      session.tapKey(letter);
    }
    // The key labelled 改行 commits the composed word, which is when the keyword match is made.
    session.tapKey("改行");

    // The editor holds the committed word with no newline added.
    assertEquals("coffee", session.editorText());
    View textAd = session.view.findViewById(com.norbemex.sdk.R.id.text_ad_layout);
    await(() -> textAd.getVisibility() == View.VISIBLE);
    adServer.stop();
  }

  @Test
  public void stampServerThatIsDownShowsTheReloadTab() throws Exception {
    // With the server down before the panel opens, the first list request fails.
    stampServer.stop();
    KeyboardRun.Session session = KeyboardRun.Session.start();
    openStamps(session);

    TabLayout tabs = session.view.findViewById(R.id.stamp_view_tab_layout);
    // A failed load adds a second tab tagged "reload".
    await(() -> tabs.getTabCount() == 2 && "reload".equals(tabs.getTabAt(1).getTag()));
    // Restarting gives tearDown a running server to stop.
    stampServer.start();
  }

  @Test
  public void stampRepliesItCannotUseEndInFailureOrAnEmptyList() throws Exception {
    // The list answers with a stamp's detail, the recommendations with a picture, the detail with the list.
    DatabaseManager.sharedInstance(context).setStampInfo(stampServer.getUrl() + "s1.json",
        stampServer.baseUrl() + "/images/s1.png", stampServer.listUrl() + "?id=");
    // Each call answers through its own callback, so results are collected in any order.
    ApiClient api = ApiClient.Companion.sharedInstance(context);
    List<String> outcomes = new ArrayList<>();
    api.getList(0, null, new ApiClient.GetListCallback() {
      @Override public void onSuccess(ApiClient.Result result, List<Stamp> stamps) { outcomes.add("list " + stamps.size()); }
      @Override public void onFailure() { outcomes.add("no list"); }
    });
    api.getStampImage(new Stamp(new JSONObject().put("id", "s1")), new ApiClient.GetStampImageCallback() {
      @Override public void onSuccess(Stamp stamp, ImageData image) { outcomes.add("image"); }
      @Override public void onFailure(Stamp stamp) { outcomes.add("no image"); }
    });
    api.getRecommends(new ApiClient.GetRecommendsCallback() {
      @Override public void onSuccess(List<Recommend> recommends) { outcomes.add("recommends"); }
      @Override public void onFailure() { outcomes.add("no recommends"); }
    });
    // An ad whose picture is a page.
    api.getAdImage(new ImageAd(new JSONObject().put("icon_url", stampServer.baseUrl() + "/imp/1")),
        new ApiClient.GetStampAdImageCallback() {
          @Override public void onSuccess(StampAd ad, Bitmap bitmap) { outcomes.add("ad " + bitmap); }
          @Override public void onFailure(StampAd ad) { outcomes.add("no ad"); }
        });
    // The callbacks may come after the calls return; await polls until all four have answered.
    await(() -> outcomes.size() == 4);
    // Comparing as a set ignores order; "list 0" shows that an unusable list answer still succeeds
    // with an empty list, while the other three fail.
    assertEquals(Set.of("list 0", "no image", "no recommends", "no ad"), new HashSet<>(outcomes));
  }

  @Test
  public void savedStampIsTheFileItsDownloadWrites() throws Exception {
    // With storage granted and mounted, saving a stamp goes through DownloadManager.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    Stamp stamp = new Stamp(new JSONObject().put("id", "s1").put("image", stampServer.baseUrl() + "/images/s1.png"));
    File file = FileManager.Companion.sharedInstance(context).saveStampImage(stamp,
        new ImageData(AdServer.picture("png", 0xFF0000)));
    // getRequest(0) is the first download queued; its destination must be exactly the file
    // saveStampImage returned.
    DownloadManager.Request request = shadowOf((DownloadManager)
        context.getSystemService(Context.DOWNLOAD_SERVICE)).getRequest(0);
    assertEquals(file.getPath(), shadowOf(request).getDestination().getPath());
  }

  @Test
  public void stampKeyboardInLandscapeTakesTheLandscapeHeightWhenPortraitSettingsAreOff() {
    // The "+land" qualifier puts the device in landscape for this test.
    RuntimeEnvironment.setQualifiers("+land");
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putBoolean("pref_use_portrait_keyboard_settings_for_landscape_key", false)
        .putInt("pref_landscape_keyboard_height_ratio_key", 50).commit();
    float frame = context.getResources().getDimension(R.dimen.input_frame_height);
    // Height is ceil(frame × 50 / 100); with a frame of 201.0 px that is ceil(100.5) = 101.
    assertEquals((int) Math.ceil(frame * 0.5), new StampKeyboardManager(context).getKeyboardHeight());
  }

  @Test
  @SuppressWarnings("unchecked")
  public void thumbnailCacheCountsEachBitmapWhole() throws Exception {
    // The cache is private, so the test reads it by reflection from a new adapter.
    Field field = StampListAdapter.class.getDeclaredField("thumbnailCache");
    field.setAccessible(true);
    LruCache<String, Bitmap> cache = (LruCache<String, Bitmap>) field.get(new StampListAdapter(context, false));
    // ARGB_4444 uses 2 bytes per pixel: 64 × 64 × 2 = 8192 bytes.
    Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_4444);
    cache.put("thumbnail", bitmap);
    // A plain LruCache counts 1 per entry; here the size must equal the bitmap's byte count, so
    // its limit is measured in bytes.
    assertEquals(bitmap.getByteCount(), cache.size());
  }
}
