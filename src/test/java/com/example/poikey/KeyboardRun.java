package com.example.poikey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.database.DatabaseManager;
import com.zenvovan.keyboard.sdk.keyboard.stamp.server.StampServer;
import com.zenvovan.keyboard.sdk.mozc.MozcView;
import com.zenvovan.keyboard.sdk.mozc.keyboard.Keyboard;
import com.zenvovan.keyboard.sdk.mozc.keyboard.KeyboardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the keyboard as Android does (the service, its input view on an editor, the window shown),
 * runs the keyboard actions of the file named by -Dkeyboard.actions, prints what reached the editor
 * and saves the keyboard's screen as a PNG (-Dkeyboard.png, default target/keyboard.png).
 * Actions, one a line: layout QWERTY|TWELVE_KEYS|GODAN, type WORD, key LABEL, candidate N, stamps,
 * pick N, send, close, png FILE. A stamp server stand-in on loopback serves the stamp panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = PoikeyApplication.class)
public class KeyboardRun {

  public static final String KEY = "0123456789abcdef";
  public static final String IV = "fedcba9876543210";

  /** One keyboard on one editor. */
  public static final class Session {
    public final PoikeyInputMethodService service;
    public final MozcView view;
    public final EditText editor;
    public final EditorInfo editorInfo = new EditorInfo();
    /** The content URIs the editor was given. */
    public final List<Uri> contents = new ArrayList<>();

    private Session() throws Exception {
      Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
      editor = new EditText(activity);
      activity.setContentView(editor);
      editorInfo.packageName = activity.getPackageName();
      InputConnection base = editor.onCreateInputConnection(editorInfo);
      EditorInfoCompat.setContentMimeTypes(editorInfo, new String[] {"image/png", "image/gif", "image/jpeg"});
      InputConnection inputConnection = new InputConnectionWrapper(base, true) {
        @Override
        public boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
          contents.add(info.getContentUri());
          return true;
        }
      };
      service = Robolectric.buildService(PoikeyInputMethodService.class).create().get();
      view = (MozcView) service.onCreateInputView();
      service.setInputView(view);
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
      service.getWindow().show();
      service.onWindowShown();
      layout();
    }

    /** Starts the keyboard on a new editor. */
    public static Session start() throws Exception {
      return new Session();
    }

    public void layout() {
      int width = service.getResources().getDisplayMetrics().widthPixels;
      int height = service.getResources().getDisplayMetrics().heightPixels;
      view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
      view.layout(0, 0, width, height);
      idle();
    }

    /** Touches the key with this label, as a finger does. */
    public void tapKey(String label) {
      KeyboardView keyboardView = view.getKeyboardView();
      for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
        if (key.label.equals(label)) {
          tap(keyboardView, key.bounds.exactCenterX(), key.bounds.exactCenterY());
          idle();
          return;
        }
      }
      throw new IllegalArgumentException("no key " + label);
    }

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

  /** Runs the main looper and the background work it waits for, for a moment. */
  public static void idle() {
    for (int i = 0; i < 5; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
  }

  /** Runs the main looper until the condition holds (at most 20 s). */
  public static void await(BooleanSupplier condition) {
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
    System.setProperty("keyboard.sdk.key", KEY);
    System.setProperty("keyboard.sdk.iv", IV);
    System.setProperty("keyboard.sdk.hash", "anyt");
    StampServer server = new StampServer(stampCount, KEY, IV);
    server.start();
    System.setProperty("stamp.ads.url", server.baseUrl());
    DatabaseManager db = DatabaseManager.sharedInstance(RuntimeEnvironment.getApplication());
    db.setAdInfo("poikey", "poikey-ad-token", null, null, null, null, null, null, null, false, false);
    db.setApplicationInfo(true, true, false);
    db.setStampInfo(server.listUrl(), server.recommendsUrl(), server.getUrl());
    return server;
  }

  @Test
  public void run() throws Exception {
    String actions = System.getProperty("keyboard.actions");
    if (actions == null) {
      return;
    }
    StampServer server = startStampServer(30);
    Session session = Session.start();
    for (String line : Files.readAllLines(new File(actions).toPath(), StandardCharsets.UTF_8)) {
      String[] words = line.trim().split("\\s+", 2);
      String argument = words.length > 1 ? words[1] : "";
      switch (words[0]) {
        case "layout":
          PreferenceManager.getDefaultSharedPreferences(session.service).edit()
              .putString("pref_portrait_keyboard_layout_key", argument).commit();
          session.service.onStartInputView(session.editorInfo, true);
          break;
        case "type":
          for (int i = 0; i < argument.length(); i = argument.offsetByCodePoints(i, 1)) {
            session.tapKey(new String(Character.toChars(argument.codePointAt(i))));
          }
          break;
        case "key":
          session.tapKey(argument);
          break;
        case "candidate": {
          ViewGroup row = (ViewGroup) session.view.getCandidateView().getChildAt(0);
          row.getChildAt(Integer.parseInt(argument)).performClick();
          break;
        }
        case "stamps":
          session.tapKey(session.view.getKeyboardView().getKeyboard().getKeys().stream()
              .filter(k -> k.label.equals("☆123") || k.label.equals("?123")).findFirst().get().label);
          await(() -> session.stampList() != null && session.stampList().getAdapter() != null
              && session.stampList().getAdapter().getItemCount() > 1);
          break;
        case "pick": {
          int n = Integer.parseInt(argument);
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
      idle();
    }
    System.out.println("editor text: " + session.editorText());
    for (Uri uri : session.contents) {
      System.out.println("editor content: " + uri);
    }
    if (org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null) {
      System.out.println("last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
    File png = new File(System.getProperty("keyboard.png", "target/keyboard.png"));
    session.savePng(png);
    System.out.println("screen: " + png.getAbsolutePath());
    server.stop();
  }
}
