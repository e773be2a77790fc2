/*
 * Drives the app under Robolectric from a script of channel calls. servers starts the two local
 * servers when needed; run launches MainActivity and, for each script line, delivers a MethodCall
 * to the Dart executor and polls the main looper until a reply comes or the wait runs out. Between
 * polls, each activity that MainActivity started for a result passes through open, which renders
 * its screen and returns its result. show and open both write image files into out under the
 * shared images counter; toJava turns script JSON into the codec's Java types.
 */
package com.example.poikey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.norbemex.adserver.AdServer;
import com.zenvovan.keyboard.sdk.activity.ThemeEditorTest;
import com.zenvovan.keyboard.sdk.server.SdkApiServer;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The program's start, for the README: starts the Application and MainActivity (from the launcher
 * intent) under Robolectric, then plays the Dart side: sends the method calls in the file named by
 * -Dcalls on the channel, one a line ({@code method {json arguments}}; a string "@path" is the bytes
 * of that file, relative to the calls file; # starts a comment), and prints each reply (images
 * written as PNG files under -Dout, default target/run) and the calls the app makes back on the
 * channel. An activity of the app that a call starts is opened, its screen saved as a PNG, and
 * closed, its result going back to MainActivity. -Dwait is how long to wait for a reply (ms, default
 * 2000). The Application reads its settings (keyboard.sdk.*) from -D options. Not a test: run it with
 * -Dtest=AppRunner.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {
  private static final String CHANNEL = "samples.flutter.dev/keyboard";

  private File out;
  /**
   * Counts the files written by open and show alike, so their two-digit prefixes give the order of
   * all images in a run.
   */
  private int images;

  /**
   * Given the SDK's keys (-Dkeyboard.sdk.key, -Dkeyboard.sdk.iv) and no server address, the app's two servers are
   * the loopback stand-ins, started before the Application.
   */
  @BeforeClass
  public static void servers() throws IOException {
    String key = System.getProperty("keyboard.sdk.key");
    String iv = System.getProperty("keyboard.sdk.iv");
    // Without both keys neither server starts; a URL already given with -D likewise keeps its
    // server from starting.
    if (key == null || iv == null) {
      return;
    }
    if (System.getProperty("norbemex.api.url") == null) {
      AdServer ads = new AdServer(new File("stubs/com/norbemex/adserver/ad-server-data.json"), key, iv);
      ads.start();
      // Publishing the base address as a system property is how the Application finds the server.
      System.setProperty("norbemex.api.url", ads.getBaseUrl());
    }
    if (System.getProperty("keyboard.sdk.api.url") == null) {
      SdkApiServer sdk = new SdkApiServer(key, iv);
      sdk.start();
      System.setProperty("keyboard.sdk.api.url", sdk.getBaseUrl());
    }
  }

  @Test
  public void run() throws Exception {
    String calls = System.getProperty("calls");
    if (calls == null) {
      System.out.println("AppRunner: give the calls file with -Dcalls=<file>");
      return;
    }
    File callsFile = new File(calls).getAbsoluteFile();
    out = new File(System.getProperty("out", "target/run")).getAbsoluteFile();
    out.mkdirs();
    long wait = Long.parseLong(System.getProperty("wait", "2000"));

    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    System.out.println("application " + RuntimeEnvironment.getApplication().getClass().getName()
        + ", launcher " + launch.getComponent().getClassName());
    // setup takes the activity through create, start, resume and visible; idle then runs what
    // those steps posted.
    MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    idle();
    DartExecutor dart = main.getFlutterEngine().getDartExecutor();

    // Index into the list of calls the app made to Dart, so each one is printed once, after the
    // reply of the script call that led to it.
    int seen = 0;
    for (String line : Files.readAllLines(callsFile.toPath(), StandardCharsets.UTF_8)) {
      line = line.trim();
      if (line.isEmpty() || line.startsWith("#")) {
        continue;
      }
      // ${name} is the setting of that name, as the Dart side has the addresses the app gave it.
      for (Matcher setting = Pattern.compile("\\$\\{([^}]+)}").matcher(line); setting.find(); ) {
        // An unset name becomes an empty string, and replace changes every occurrence of a matched
        // ${name} at once.
        line = line.replace(setting.group(), System.getProperty(setting.group(1), ""));
      }
      // Example: ping {"a": 1} splits at the first space into the method ping and a map a=1; a
      // line with no space is a call with null arguments, and text after the space that is not a
      // JSON object throws JSONException and ends the run.
      int space = line.indexOf(' ');
      String method = space < 0 ? line : line.substring(0, space);
      Object arguments = space < 0 ? null
          : toJava(new JSONObject(line.substring(space + 1)), callsFile.getParentFile());
      System.out.println("> " + method + (space < 0 ? "" : " " + line.substring(space + 1)));
      final List<String> replies = new ArrayList<>();
      final String name = method;
      // The latest toast is noted before the call, so only one shown during this call is printed
      // at the end.
      CharSequence toast = ShadowToast.getTextOfLatestToast();
      dart.deliver(CHANNEL, new MethodCall(method, arguments), new MethodChannel.Result() {
        @Override public void success(Object result) {
          replies.add("success: " + show(name, result));
        }
        @Override public void error(String code, String message, Object details) {
          replies.add("error: " + code + ", " + message + ", " + details);
        }
        @Override public void notImplemented() {
          replies.add("notImplemented");
        }
      });
      // Each round drains the main looper and any started activities, then stops on a reply or
      // after the wait; with the default 2000 ms that is about 100 rounds of a 20 ms sleep, each
      // also moving the looper's clock by 50 ms.
      long end = System.currentTimeMillis() + wait;
      while (true) {
        idle();
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(main).getNextStartedActivityForResult()) != null) {
          try {
            // A screen that fails to open is reported and the loop goes on with the next.
            open(main, started);
          } catch (RuntimeException e) {
            System.out.println("  started " + started.intent + ", which failed: " + e);
          }
        }
        if (!replies.isEmpty() || System.currentTimeMillis() > end) {
          break;
        }
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      }
      System.out.println(replies.isEmpty() ? "< (no reply)" : "< " + String.join("\n< ", replies));
      List<MethodCall> back = dart.callsToDart(CHANNEL);
      for (; seen < back.size(); seen++) {
        System.out.println("  app -> dart: " + back.get(seen).method + " " + back.get(seen).arguments);
      }
      if (ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast() != toast) {
        System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
      }
    }
  }

  /** Opens an activity of the app that main started, saves its screen, closes it and hands its result back. */
  private void open(MainActivity main, ShadowActivity.IntentForResult started) throws Exception {
    Intent intent = started.intent;
    // Cancelled with no data is the result handed back unless the activity finished itself.
    int resultCode = Activity.RESULT_CANCELED;
    Intent data = null;
    String what = intent.getComponent() != null ? intent.getComponent().getClassName() : intent.toString();
    Class<?> type = null;
    try {
      // A component this build lacks, or an intent with no component, is not opened but still gets
      // a cancelled result.
      type = intent.getComponent() != null ? Class.forName(intent.getComponent().getClassName()) : null;
    } catch (ClassNotFoundException e) {
      what += " (not in this build)";
    }
    if (type != null && Activity.class.isAssignableFrom(type)) {
      @SuppressWarnings("unchecked")
      ActivityController<? extends Activity> controller =
          Robolectric.buildActivity((Class<? extends Activity>) type, intent);
      if (controller.get() instanceof FragmentActivity) {
        // addTabViews runs before setup, on the activity not yet created.
        ThemeEditorTest.addTabViews((FragmentActivity) controller.get());
      }
      controller.setup();
      // What the screen loads (a theme's background, say) comes in before it is saved.
      for (int i = 0; i < 20; i++) {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      }
      View screen = controller.get().getWindow().getDecorView();
      // A view not laid out has width or height 0, and createBitmap needs at least 1.
      Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
          Bitmap.Config.ARGB_8888);
      screen.draw(new Canvas(bitmap));
      File png = new File(out, String.format("%02d-%s.png", ++images, type.getSimpleName()));
      try (FileOutputStream stream = new FileOutputStream(png)) {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
      }
      what += ", screen " + png;
      ShadowActivity shadow = shadowOf(controller.get());
      // Only an activity that called finish has a result to pass on.
      if (controller.get().isFinishing()) {
        resultCode = shadow.getResultCode();
        data = shadow.getResultIntent();
      }
      controller.pause().stop().destroy();
    }
    System.out.println("  started " + what + " (request " + started.requestCode + "), closed with result "
        + resultCode);
    // The result goes to MainActivity as the answer to this intent, then the looper runs what that
    // posts.
    shadowOf(main).receiveResult(intent, resultCode, data);
    idle();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** A reply as text; PNG images are written to files. */
  private String show(String method, Object value) {
    if (value instanceof byte[]) {
      byte[] bytes = (byte[]) value;
      // Bytes that decode as an image are saved unchanged under the next number and the method's
      // name; other bytes print only their length.
      Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
      if (bitmap == null) {
        return "<" + bytes.length + " bytes>";
      }
      File png = new File(out, String.format("%02d-%s.png", ++images, method));
      try {
        Files.write(png.toPath(), bytes);
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
      return "PNG " + bitmap.getWidth() + "x" + bitmap.getHeight() + " " + png;
    }
    // Lists and maps are shown item by item, so images nested inside them are saved too.
    if (value instanceof List) {
      List<String> items = new ArrayList<>();
      for (Object item : (List<?>) value) {
        items.add(show(method, item));
      }
      return "[" + String.join(", ", items) + "]";
    }
    if (value instanceof Map) {
      List<String> items = new ArrayList<>();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
        items.add(entry.getKey() + "=" + show(method, entry.getValue()));
      }
      return "{" + String.join(", ", items) + "}";
    }
    return String.valueOf(value);
  }

  /** JSON as the Dart side's codec delivers it: Map, List, Integer/Long/Double, String, Boolean, null; "@path" as bytes. */
  private static Object toJava(Object json, File dir) throws JSONException, IOException {
    if (json instanceof JSONObject) {
      Map<String, Object> map = new HashMap<>();
      JSONObject object = (JSONObject) json;
      for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
        String key = keys.next();
        map.put(key, toJava(object.get(key), dir));
      }
      return map;
    }
    if (json instanceof JSONArray) {
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < ((JSONArray) json).length(); i++) {
        list.add(toJava(((JSONArray) json).get(i), dir));
      }
      return list;
    }
    if (json instanceof String && ((String) json).startsWith("@")) {
      // A missing file throws IOException, which ends the whole run.
      return Files.readAllBytes(new File(dir, ((String) json).substring(1)).toPath());
    }
    // org.json marks JSON null with JSONObject.NULL; the codec side needs plain null.
    return json == JSONObject.NULL ? null : json;
  }
}
