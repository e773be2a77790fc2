/*
 * Drives the keyboard end to end under Robolectric from a script of actions, printing a text trace
 * and saving a PNG of its screen. The @BeforeClass servers method sets system properties and
 * starts local HTTP servers before the Application is created. run then opens MainActivity and
 * builds a Session, which owns the editor, the input method service and its MozcView, and feeds
 * each script line through it. After every action, settle advances the main looper in step with
 * real time so replies posted from server threads can land, and report reads what the views now
 * show. Both entry points return at once when keyboard.actions is unset, so ordinary test runs
 * skip all of it.
 */
package com.example.poikey;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.norbemex.adserver.AdServer;
import com.norbemex.pointsserver.PointsServer;
import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.database.DatabaseManager;
import com.zenvovan.keyboard.sdk.keyboard.stamp.server.StampServer;
import com.zenvovan.keyboard.sdk.mozc.MozcView;
import com.zenvovan.keyboard.sdk.mozc.keyboard.Keyboard;
import com.zenvovan.keyboard.sdk.mozc.keyboard.KeyboardView;
import com.zenvovan.keyboard.sdk.server.BannerServer;
import com.zenvovan.keyboard.sdk.server.SdkApiServer;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the keyboard as on a device after install: the stand-ins of the servers on loopback and the
 * SDK keys first, then the Application, the app opened once from the launcher (with the Dart side's
 * sendDeviceIdToNative), then the keyboard (the manifest's content providers, the service, its input
 * view on an editor, the window shown). It runs the keyboard actions of the file named by
 * -Dkeyboard.actions, printing after each what the ad bar and any dialog show, then what reached the
 * editor, and saves the keyboard's screen as a PNG (-Dkeyboard.png, default target/keyboard.png).
 * Actions, one a line: layout QWERTY|TWELVE_KEYS|GODAN, type WORD, key LABEL, candidate N, stamps,
 * pick N, send, save, banner, close, png FILE.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PoikeyApplication.class)
public class KeyboardRun {

  /**
   * Defaults for keyboard.sdk.key and keyboard.sdk.iv; servers() uses them only when no value is
   * already given, and startStampServer always uses them, so the servers and the SDK properties
   * share one pair.
   */
  public static final String KEY = "0123456789abcdef";
  public static final String IV = "fedcba9876543210";

  /** One keyboard on one editor. */
  public static final class Session {
    public final PoikeyInputMethodService service;
    public final MozcView view;
    public final EditText editor;
    /**
     * Filled first by the editor's onCreateInputConnection and then given the image MIME types; it
     * is kept so the layout action can restart input on the same editor.
     */
    public final EditorInfo editorInfo = new EditorInfo();
    /** The content URIs the editor was given. */
    public final List<Uri> contents = new ArrayList<>();

    /**
     * The steps follow the order the system uses: providers as at process start, an editor inside
     * a resumed activity, the service with its input view set, input started on the wrapped
     * connection, and finally the window given a token, shown and laid out.
     */
    private Session() throws Exception {
      createProviders();
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      editor = new EditText(activity);
      activity.setContentView(editor);
      editorInfo.packageName = activity.getPackageName();
      // The editor fills editorInfo here; the MIME types are added only afterwards, telling the
      // keyboard this editor accepts committed PNG, GIF and JPEG content.
      InputConnection base = editor.onCreateInputConnection(editorInfo);
      EditorInfoCompat.setContentMimeTypes(editorInfo, new String[] {"image/png", "image/gif", "image/jpeg"});
      // The wrapper is mutable (second argument true) and passes everything to the editor's own
      // connection except commitContent, which only records the URI in contents and reports
      // success; run prints these URIs at the end.
      InputConnection inputConnection = new InputConnectionWrapper(base, true) {
        @Override
        public boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
          contents.add(info.getContentUri());
          return true;
        }
      };
      // create() runs onCreate only; nothing binds the service here, so its input view is built
      // and set by hand on the next two lines.
      service = Robolectric.buildService(PoikeyInputMethodService.class).create().get();
      view = (MozcView) service.onCreateInputView();
      service.setInputView(view);
      // doStartInput is not public, so it is reached by reflection; false means a fresh start
      // rather than a restart, matching the false given to onStartInputView just after.
      Method doStartInput = InputMethodService.class.getDeclaredMethod("doStartInput",
          InputConnection.class, EditorInfo.class, boolean.class);
      doStartInput.setAccessible(true);
      doStartInput.invoke(service, inputConnection, editorInfo, false);
      service.onStartInputView(editorInfo, false);
      // The system hands the IME window its token before showing it.
      Method setToken = service.getWindow().getClass().getDeclaredMethod("setToken",
          android.os.IBinder.class);
      setToken.setAccessible(true);
      setToken.invoke(service.getWindow(), new android.os.Binder());
      // show() followed by onWindowShown repeats the system's showing sequence, so the view is
      // attached and visible before the first layout pass.
      service.getWindow().show();
      service.onWindowShown();
      layout();
    }

    /** Starts the keyboard on a new editor. */
    public static Session start() throws Exception {
      return new Session();
    }

    /**
     * Measures and lays out, then drains the looper, so work posted during layout (such as picture
     * loads or adapter updates) gets a chance to run.
     */
    public void layout() {
      measureAndLayout();
      idle();
    }

    /** The layout pass the system makes for the window, so views (and the pictures they load) get their sizes. */
    private void measureAndLayout() {
      // The view is given the full display size exactly, not only the input frame height, so the
      // saved PNG always covers the whole screen.
      int width = service.getResources().getDisplayMetrics().widthPixels;
      int height = service.getResources().getDisplayMetrics().heightPixels;
      view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
      view.layout(0, 0, width, height);
    }

    /** Touches the key with this label, as a finger does. */
    public void tapKey(String label) {
      KeyboardView keyboardView = view.getKeyboardView();
      // Walks the current keyboard's keys in order and taps the centre of the first whose label
      // equals the argument exactly; a label that no key has throws instead of being skipped.
      for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
        if (key.label.equals(label)) {
          tap(keyboardView, key.bounds.exactCenterX(), key.bounds.exactCenterY());
          idle();
          return;
        }
      }
      throw new IllegalArgumentException("no key " + label);
    }

    /**
     * Sends a DOWN and an UP at the same point, the UP stamped 50 ms later, both with meta state
     * 0; the events are recycled after dispatch because obtain takes them from a shared pool.
     */
    public static void tap(View target, float x, float y) {
      long now = SystemClock.uptimeMillis();
      MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
      MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
      target.dispatchTouchEvent(down);
      target.dispatchTouchEvent(up);
      down.recycle();
      up.recycle();
    }

    /** The stamp list of the page the pager shows, once laid out. */
    public RecyclerView stampList() {
      layout();
      ViewGroup pager = view.findViewById(R.id.stamp_view_view_pager);
      // The pager may keep several pages as children; the page on screen is the child whose left
      // edge equals the pager's scroll offset. Null comes back until that page exists and holds
      // its list, which is why callers wrap this in await.
      for (int i = 0; i < pager.getChildCount(); i++) {
        RecyclerView list = pager.getChildAt(i).findViewById(R.id.stamp_list_recycler_view);
        if (list != null && pager.getChildAt(i).getLeft() == pager.getScrollX()) {
          return list;
        }
      }
      return null;
    }

    public String editorText() {
      return editor.getText().toString();
    }

    /**
     * Lays out first so the bitmap gets the view's current size, draws the whole tree into an
     * ARGB_8888 bitmap and writes it as PNG; the quality value 100 has no effect because PNG is
     * lossless.
     */
    public void savePng(File file) throws Exception {
      layout();
      Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
      view.draw(new Canvas(bitmap));
      file.getParentFile().mkdirs();
      try (FileOutputStream out = new FileOutputStream(file)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
    }
  }

  /** As Android does when the process starts, creates the content providers the manifest declares. */
  public static void createProviders() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    for (ProviderInfo provider : app.getPackageManager()
        .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
      // Asking for a client by authority makes Robolectric create and attach the provider; the
      // client is closed at once because only that creation is wanted.
      app.getContentResolver().acquireContentProviderClient(provider.authority).close();
    }
  }

  /** Runs the main looper and the background work it waits for, for a moment. */
  public static void idle() {
    // Five rounds, each advancing the looper clock 50 ms and sleeping a real 10 ms so threads
    // outside the looper can post their results: 250 ms of looper time in all.
    for (int i = 0; i < 5; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  /** Lets the requests of the last action answer: a second, the main looper's clock going with the wall clock. */
  private static void settle(Session session) {
    // Twenty rounds of 50 ms looper time and 50 ms real sleep, about one second of each; layout is
    // redone every round so views whose content has just arrived are measured before report reads
    // them.
    for (int i = 0; i < 20; i++) {
      session.measureAndLayout();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  /** Runs the main looper until the condition holds (at most 20 s). */
  public static void await(BooleanSupplier condition) {
    // The condition is checked before each idle, so one that already holds costs nothing; the
    // deadline is wall-clock time, 20 000 ms from the call.
    long end = System.currentTimeMillis() + 20_000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      idle();
    }
  }

  /** The SDK keys, and the stamp server's URLs stored as the SDK's config stores them. */
  public static StampServer startStampServer(int stampCount) throws Exception {
    // The same KEY and IV are set as properties and given to the StampServer, so both ends use one
    // pair.
    System.setProperty("keyboard.sdk.key", KEY);
    System.setProperty("keyboard.sdk.iv", IV);
    System.setProperty("keyboard.sdk.hash", "anyt");
    StampServer server = new StampServer(stampCount, KEY, IV);
    server.start();
    System.setProperty("stamp.ads.url", server.baseUrl());
    DatabaseManager db = DatabaseManager.sharedInstance(RuntimeEnvironment.getApplication());
    // Writes the ad symbol and token, the application flags and the stamp server's three URLs
    // straight into the DatabaseManager of the current Application, so this needs the Application
    // to exist already.
    db.setAdInfo("poikey", "poikey-ad-token", null, null, null, null, null, null, null, false, false);
    db.setApplicationInfo(true, true, false);
    db.setStampInfo(server.listUrl(), server.recommendsUrl(), server.getUrl());
    return server;
  }

  /**
   * One closer for each server started in servers(); run closes them all, in start order, after
   * the final screen is saved.
   */
  private static final List<AutoCloseable> servers = new ArrayList<>();

  /**
   * For a run: the SDK keys (unless given) and the servers the app talks to, as loopback stand-ins, before the
   * Application is created: the ad server, the stamp server, the SDK server (whose config names the stamp
   * server's URLs), the points server with one any-point event and the host of its banner and modal pictures.
   */
  @BeforeClass
  public static void servers() throws IOException {
    // Without an action script nothing starts, so ordinary test runs open no ports.
    if (System.getProperty("keyboard.actions") == null) {
      return;
    }
    // Each property keeps any value already given on the command line and falls back to these
    // defaults only when unset; the resulting key and iv then configure every server below.
    String[][] keys = {{"keyboard.sdk.symbol", "poikey"}, {"keyboard.sdk.token", "poikey-ad-token"},
        {"keyboard.sdk.key", KEY}, {"keyboard.sdk.iv", IV}, {"keyboard.sdk.hash", "anyt"}};
    for (String[] entry : keys) {
      System.setProperty(entry[0], System.getProperty(entry[0], entry[1]));
    }
    String key = System.getProperty("keyboard.sdk.key");
    String iv = System.getProperty("keyboard.sdk.iv");
    // The ad data file path is relative, so it resolves against the working directory of the run.
    AdServer ads = new AdServer(new File("stubs/com/norbemex/adserver/ad-server-data.json"), key, iv);
    ads.start();
    // A method reference turns each server's stop into an AutoCloseable, so run can close them all
    // in one loop.
    servers.add(ads::stop);
    System.setProperty("norbemex.api.url", ads.getBaseUrl());
    StampServer stamps = new StampServer(30, key, iv);
    stamps.start();
    servers.add(stamps::stop);
    System.setProperty("stamp.ads.url", stamps.baseUrl());
    SdkApiServer sdk = new SdkApiServer(key, iv);
    sdk.config.put("StampListURL", stamps.listUrl());
    sdk.config.put("StampRecommendsURL", stamps.recommendsUrl());
    sdk.config.put("StampGetURL", stamps.getUrl());
    sdk.start();
    servers.add(sdk::stop);
    System.setProperty("keyboard.sdk.api.url", sdk.getBaseUrl());
    servers.add(startPointsServer());
  }

  /**
   * The points server with one any-point event, set as poikey.api.url, and a picture host for the event's banner
   * and modal; closing the result stops both.
   */
  public static AutoCloseable startPointsServer() throws IOException {
    // The picture host starts first because the points server is handed its URLs for the event's
    // banner and modal pictures before it starts.
    BannerServer pictures = new BannerServer();
    pictures.put("/banner.png", AdServer.picture("png", 0xE53935));
    pictures.put("/modal.png", AdServer.picture("png", 0x1E88E5));
    pictures.start();
    PointsServer points = new PointsServer();
    points.bannerImageUrl = pictures.url("/banner.png");
    points.modalImageUrl = pictures.url("/modal.png");
    points.start();
    System.setProperty("poikey.api.url", points.baseUrl());
    // The single closer stops the points server and then the picture host, the reverse of their
    // start order.
    return () -> {
      points.stop();
      pictures.stop();
    };
  }

  /** Opens the app once from the launcher, and sends the device id on the channel as the Flutter app does at start. */
  private static void openApp() {
    Context app = RuntimeEnvironment.getApplication();
    // Uses the manifest's launcher intent, so MainActivity starts as it would from the home screen
    // rather than from a bare intent.
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    // Answers are collected in a list and printed only after idle, since the channel handler may
    // answer on a later looper turn; an empty list in the output means no answer came within that
    // time.
    List<String> reply = new ArrayList<>();
    main.getFlutterEngine().getDartExecutor().deliver("samples.flutter.dev/keyboard",
        new MethodCall("sendDeviceIdToNative", Collections.singletonMap("deviceId", "keyboard-run-device")),
        new MethodChannel.Result() {
          @Override public void success(Object result) {
            reply.add("success");
          }
          @Override public void error(String code, String message, Object details) {
            reply.add("error " + code);
          }
          @Override public void notImplemented() {
            reply.add("notImplemented");
          }
        });
    idle();
    System.out.println("app opened: " + main.getClass().getName() + ", sendDeviceIdToNative " + reply);
  }

  /** Prints what the ad bar and any dialog show. */
  private static void report(Session session) {
    View bar = session.view.findViewById(R.id.ad_view);
    // Each ad kind has its own layout in the bar, and every visible one is printed, so several
    // lines can appear for one report. These IDs come from the other R class, written out by its
    // full name.
    if (bar.findViewById(com.norbemex.sdk.R.id.text_ad_layout).getVisibility() == View.VISIBLE) {
      System.out.println("  ad bar: text ad \"" + ((TextView) bar.findViewById(
          com.norbemex.sdk.R.id.text_ad_body_text_view)).getText() + "\"");
    }
    if (bar.findViewById(com.norbemex.sdk.R.id.icon_ad_layout).getVisibility() == View.VISIBLE) {
      // The icon counts as loaded whenever its ImageView holds any drawable at all.
      System.out.println("  ad bar: icon ad \"" + texts(bar.findViewById(com.norbemex.sdk.R.id.icon_ad_layout))
          + "\", icon " + (((android.widget.ImageView) bar.findViewById(com.norbemex.sdk.R.id.icon_ad_image_view))
          .getDrawable() != null ? "loaded" : "none"));
    }
    if (bar.findViewById(com.norbemex.sdk.R.id.suggest_layout).getVisibility() == View.VISIBLE) {
      RecyclerView suggest = bar.findViewById(com.norbemex.sdk.R.id.suggest_recycle_view);
      List<String> entries = new ArrayList<>();
      // Only the rows the RecyclerView has attached are read, not every item its adapter holds.
      for (int i = 0; i < suggest.getChildCount(); i++) {
        entries.add(texts(suggest.getChildAt(i)));
      }
      System.out.println("  ad bar: suggest " + entries);
    }
    ViewGroup animation = session.view.findViewById(R.id.keyboard_animation_layout);
    // The animation is reported whenever the layout has any child, and only the first child's
    // drawable is looked at.
    if (animation.getChildCount() > 0) {
      System.out.println("  ad bar: animation, picture "
          + (((android.widget.ImageView) animation.getChildAt(0)).getDrawable() != null ? "loaded" : "none"));
    }
    if (bar.findViewById(com.norbemex.sdk.R.id.banner_poikey_layout).getVisibility() == View.VISIBLE) {
      System.out.println("  ad bar: Poikey banner, picture "
          + (((android.widget.ImageView) bar.findViewById(com.norbemex.sdk.R.id.banner_poikey_image_view))
          .getDrawable() != null ? "loaded" : "none"));
    }
    // The dialog's picture is mentioned only when its image view is visible.
    if (session.view.findViewById(R.id.text_dialog).getVisibility() == View.VISIBLE) {
      View image = session.view.findViewById(R.id.text_dialog_image);
      System.out.println("  dialog: \"" + ((TextView) session.view.findViewById(R.id.text_dialog_text)).getText()
          + "\"" + (image.getVisibility() == View.VISIBLE ? " with a picture" : ""));
    }
  }

  /** The texts of a view's text views, joined. */
  private static String texts(View view) {
    // Joins the text of every TextView under the view, depth first, with one space between
    // non-empty pieces; a view that is neither text nor group gives the empty string. Example: a
    // group holding TextViews "A", "" and "B" gives "A B".
    if (view instanceof TextView) {
      return ((TextView) view).getText().toString();
    }
    StringBuilder text = new StringBuilder();
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        String child = texts(((ViewGroup) view).getChildAt(i));
        text.append(text.length() > 0 && !child.isEmpty() ? " " : "").append(child);
      }
    }
    return text.toString();
  }

  @Test
  public void run() throws Exception {
    String actions = System.getProperty("keyboard.actions");
    // Without an action script the test passes at once, doing nothing.
    if (actions == null) {
      return;
    }
    // The device's shared storage is mounted.
    ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    openApp();
    Session session = Session.start();
    // Lets the requests made at start answer before the first report.
    settle(session);
    report(session);
    for (String line : Files.readAllLines(new File(actions).toPath(), StandardCharsets.UTF_8)) {
      // Splits a line into the command word and the rest, which is kept whole so an argument may
      // hold spaces. A blank line gives the empty command, which falls to default but is still
      // settled and reported.
      String[] words = line.trim().split("\\s+", 2);
      String argument = words.length > 1 ? words[1] : "";
      System.out.println("> " + line.trim());
      switch (words[0]) {
        case "layout":
          // commit writes synchronously, and onStartInputView with restarting true then rebuilds
          // the input view so it reads the new portrait layout.
          PreferenceManager.getDefaultSharedPreferences(session.service).edit()
              .putString("pref_portrait_keyboard_layout_key", argument).commit();
          session.service.onStartInputView(session.editorInfo, true);
          break;
        case "type":
          // Steps by code point, so a character outside the Basic Multilingual Plane becomes one
          // key label rather than two surrogate halves.
          for (int i = 0; i < argument.length(); i = argument.offsetByCodePoints(i, 1)) {
            session.tapKey(new String(Character.toChars(argument.codePointAt(i))));
          }
          break;
        case "key":
          session.tapKey(argument);
          break;
        case "candidate": {
          // The candidate view's first child is the row of candidates; N indexes that row's
          // children, so an N beyond the shown candidates throws.
          ViewGroup row = (ViewGroup) session.view.getCandidateView().getChildAt(0);
          row.getChildAt(Integer.parseInt(argument)).performClick();
          break;
        }
        case "stamps":
          // The key that opens the symbol side is labelled ☆123 or ?123 depending on the layout,
          // and the first key with either label is tapped. The wait then lasts until the shown
          // stamp list has more than one item.
          session.tapKey(session.view.getKeyboardView().getKeyboard().getKeys().stream()
              .filter(k -> k.label.equals("☆123") || k.label.equals("?123")).findFirst().get().label);
          await(() -> session.stampList() != null && session.stampList().getAdapter() != null
              && session.stampList().getAdapter().getItemCount() > 1);
          break;
        case "pick": {
          int n = Integer.parseInt(argument);
          // Waits until cell N of the shown list is bound and its progress bar is GONE, then
          // clicks it and waits for the preview's send button to become enabled.
          await(() -> {
            RecyclerView list = session.stampList();
            View cell = list == null ? null : list.getLayoutManager().findViewByPosition(n);
            return cell != null && cell.findViewById(R.id.stamp_list_item_progress_bar).getVisibility() == View.GONE;
          });
          session.stampList().getLayoutManager().findViewByPosition(n).performClick();
          await(() -> session.view.findViewById(R.id.stamp_preview_send_button).isEnabled());
          break;
        }
        case "send":
          session.view.findViewById(R.id.stamp_preview_send_button).performClick();
          idle();
          break;
        case "save": {
          // Storage permissions are granted just before the click so any permission check on the
          // save path finds them granted. The DownloadManager shadow keeps every request made so
          // far, so requests from earlier saves are printed again.
          shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
              Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
          session.view.findViewById(R.id.stamp_preview_save_button).performClick();
          idle();
          ShadowDownloadManager downloads = shadowOf((DownloadManager)
              session.service.getSystemService(Context.DOWNLOAD_SERVICE));
          for (int i = 0; i < downloads.getRequestCount(); i++) {
            DownloadManager.Request request = downloads.getRequest(i);
            System.out.println("  download request: " + shadowOf(request).getUri() + " -> "
                + shadowOf(request).getDestination());
          }
          break;
        }
        case "banner":
          session.view.findViewById(com.norbemex.sdk.R.id.banner_poikey_layout).performClick();
          idle();
          break;
        case "close":
          session.view.findViewById(R.id.stamp_view_close_button).performClick();
          idle();
          break;
        case "png":
          session.savePng(new File(argument));
          break;
        default:
          break;
      }
      // Every command, including an unknown one, is followed by a settle and a report.
      settle(session);
      report(session);
      // A toast is printed once and then cleared, so the next action reports only a toast of its
      // own.
      if (ShadowToast.getTextOfLatestToast() != null) {
        System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
      }
    }
    System.out.println("editor text: " + session.editorText());
    for (Uri uri : session.contents) {
      System.out.println("editor content: " + uri);
    }
    // The final screen goes to keyboard.png when given, otherwise to target/keyboard.png relative
    // to the working directory.
    File png = new File(System.getProperty("keyboard.png", "target/keyboard.png"));
    session.savePng(png);
    System.out.println("screen: " + png.getAbsolutePath());
    // The servers are closed only after the final screen is saved.
    for (AutoCloseable server : servers) {
      server.close();
    }
  }
}
