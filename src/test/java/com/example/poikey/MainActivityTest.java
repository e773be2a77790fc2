/*
 * Exercises MainActivity's method-channel handler by delivering MethodCalls straight to the
 * Flutter engine's DartExecutor on the channel name, as the Dart side does. Before each test,
 * start resets the SDKs and builds a new activity. send delivers one call and drains the main
 * looper once, while call keeps draining for a few seconds for replies that come from other
 * threads. Replies land in a two-slot array that success checks. Theme tests chain calls whose
 * order matters, since the activity keeps the theme being edited between calls; server tests run
 * inside withServers, which sets and clears system properties around local ad and SDK servers.
 */
package com.example.poikey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norbemex.adserver.AdServer;
import com.norbemex.sdk.DataManager;
import com.norbemex.sdk.NorbemexTestSupport;
import com.zenvovan.keyboard.sdk.KeyboardSDK;
import com.zenvovan.keyboard.sdk.KeyboardSDKTest;
import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.activity.CreateThemeActivity;
import com.zenvovan.keyboard.sdk.activity.CreateThemeFromPresetActivity;
import com.zenvovan.keyboard.sdk.fragment.theme.CustomizeThemeFragment;
import com.zenvovan.keyboard.sdk.activity.SettingsActivity;
import com.zenvovan.keyboard.sdk.activity.ThemeEditorTest;
import com.zenvovan.keyboard.sdk.activity.UserDictionaryToolActivity;
import com.zenvovan.keyboard.sdk.model.CustomTheme;
import com.zenvovan.keyboard.sdk.model.KeyBackgroundSet;
import com.zenvovan.keyboard.sdk.server.SdkApiServer;
import com.zenvovan.keyboard.sdk.util.PermissionUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** MainActivity's channel cases, called as the Dart side calls them through the Flutter stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * The controller is kept so a test can deliver a new intent to the same activity; activity is
   * the screen send delivers to and may be replaced in the middle of a test.
   */
  private ActivityController<MainActivity> controller;
  private MainActivity activity;

  @Before
  public void start() throws Exception {
    // A fresh Application and SDKs for each test, as a new process has.
    NorbemexTestSupport.resetSdk();
    KeyboardSDKTest.start();
    // setup() takes the activity through create, start and resume, so calls reach a fully started
    // screen.
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
  }

  /** Sends a call; the reply so far: {"success" | "error:code" | "notImplemented", value or message}. */
  private Object[] send(String method, Object... keysAndValues) {
    Map<String, Object> arguments = new HashMap<>();
    // Arguments come as alternating key and value, with keys cast to String; an odd count indexes
    // past the end. Example: send("m", "a", 1) delivers {a=1}.
    for (int i = 0; i < keysAndValues.length; i += 2) {
      arguments.put((String) keysAndValues[i], keysAndValues[i + 1]);
    }
    // reply[0] stays null until the handler answers, which lets callers tell a deferred answer
    // from one already given; notImplemented leaves reply[1] null.
    final Object[] reply = new Object[2];
    activity.getFlutterEngine().getDartExecutor().deliver("samples.flutter.dev/keyboard",
        new MethodCall(method, arguments), new MethodChannel.Result() {
          @Override public void success(Object result) {
            reply[0] = "success";
            reply[1] = result;
          }
          @Override public void error(String code, String message, Object details) {
            reply[0] = "error:" + code;
            reply[1] = message;
          }
          @Override public void notImplemented() {
            reply[0] = "notImplemented";
          }
        });
    // idle runs only tasks already due, without moving the clock, so delayed replies and those
    // posted from other threads may still be missing.
    shadowOf(Looper.getMainLooper()).idle();
    return reply;
  }

  /** Sends a call and waits for its reply, which work on other threads may bring later. */
  private Object[] call(String method, Object... keysAndValues) throws InterruptedException {
    Object[] reply = send(method, keysAndValues);
    // At most 300 rounds, each a real 10 ms sleep plus 20 ms of looper time, so about 3 s of real
    // time and 6 s of looper time; the loop stops as soon as a reply arrives and otherwise returns
    // the empty reply.
    for (int i = 0; i < 300 && reply[0] == null; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
    return reply;
  }

  @SuppressWarnings("unchecked")
  private <T> T success(Object[] reply) {
    assertEquals(String.valueOf(reply[1]), "success", reply[0]);
    return (T) reply[1];
  }

  /**
   * Decodes reply bytes as an image; BitmapFactory gives null for bytes it cannot decode, so such
   * a reply fails at its first use.
   */
  private static Bitmap png(Object bytes) {
    return BitmapFactory.decodeByteArray((byte[]) bytes, 0, ((byte[]) bytes).length);
  }

  @Test
  public void keyboardSizeAndSettings() throws Exception {
    JSONObject size = new JSONObject((String) success(call("getWidthHeightKeyboard")));
    assertEquals(activity.getResources().getDisplayMetrics().widthPixels, size.getInt("width"));
    assertEquals(activity.getResources().getDimensionPixelSize(R.dimen.input_frame_height), size.getInt("height"));
    assertEquals(true, success(call("updateFlickAndroid", "sensitive", 7)));
    assertNull(send("ChangeTypeKeyboardJQuerty")[0]);
    assertNull(send("ChangeTypeKeyboardEQuerty")[0]);
    JSONObject setting = new JSONObject((String) success(call("getCurrentSetting")));
    assertEquals("qwerty", setting.getString("japaneseLayout"));
    assertEquals("qwerty", setting.getString("englishLayout"));
    assertEquals(7, setting.getInt("sensitive"));
    send("ChangeTypeKeyboardJTenkey");
    send("ChangeTypeKeyboardETenkey");
    setting = new JSONObject((String) success(call("getCurrentSetting")));
    assertEquals("tenKey", setting.getString("japaneseLayout"));
    assertEquals("tenKey", setting.getString("englishLayout"));
  }

  @Test
  public void colourFontAndKeyBackgroundLists() throws Exception {
    List<Integer> text = success(call("getTextColor"));
    List<Integer> line = success(call("getLineColor"));
    assertEquals(18, text.size());
    assertEquals(Integer.valueOf(0), line.get(0));
    assertEquals(text, line.subList(1, line.size()));
    List<List<String>> pairs = new CreateThemeActivity().getFonts();
    List<Map<String, Object>> fonts = success(call("getFontImage"));
    assertEquals(pairs.size(), fonts.size());
    for (int i = 0; i < fonts.size(); i++) {
      assertEquals(pairs.get(i).get(0), fonts.get(i).get("font"));
      assertEquals(44, png(fonts.get(i).get("image")).getWidth());
    }
    List<Map<String, Object>> backgrounds = success(call("getKeyBackground"));
    assertEquals(KeyBackgroundSet.set.size(), backgrounds.size());
    for (int i = 0; i < backgrounds.size(); i++) {
      assertEquals(KeyBackgroundSet.set.get(i).getId(), backgrounds.get(i).get("id"));
      assertTrue(png(backgrounds.get(i).get("image")).getWidth() > 0);
    }
  }

  @Test
  public void previewEditedStepByStep() throws Exception {
    byte[] previous = success(call("getImageDrawable"));
    assertEquals(activity.getResources().getDisplayMetrics().widthPixels, png(previous).getWidth());
    String font = new CreateThemeActivity().getFonts().get(4).get(0);
    Object[][] changes = {{"changeColorBorder", "colorBorder", Color.RED}, {"changeColorText", "colorText", Color.BLUE},
        {"changeFont", "font", font}, {"changeBackground", "backgroundId", 3}, {"changeTextSize", "textSize", 60}};
    for (Object[] change : changes) {
      byte[] next = success(call((String) change[0], change[1], change[2]));
      assertFalse(change[0] + " changes the preview", Arrays.equals(previous, next));
      previous = next;
    }
    // changeTextSize builds the preview anew from the edits so far: the border is still red.
    Bitmap preview = png(previous);
    // Counts pure red pixels along the preview's middle row; any at all means the red border
    // outlived the later rebuild.
    int red = 0;
    for (int x = 0; x < preview.getWidth(); x++) {
      red += preview.getPixel(x, preview.getHeight() / 2) == Color.RED ? 1 : 0;
    }
    assertTrue(red > 0);
  }

  /** A 40x20 PNG, black on the left half and white on the right. */
  private static byte[] halves() {
    // The hard black-to-white edge between x = 19 and x = 20 is what the blur test measures.
    Bitmap halves = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
    halves.eraseColor(Color.BLACK);
    for (int x = 20; x < 40; x++) {
      for (int y = 0; y < 20; y++) {
        halves.setPixel(x, y, Color.WHITE);
      }
    }
    ByteArrayOutputStream image = new ByteArrayOutputStream();
    halves.compress(Bitmap.CompressFormat.PNG, 100, image);
    return image.toByteArray();
  }

  @Test
  public void brightnessThenBlur() throws Exception {
    Bitmap bright = png(success(call("updateBright", "value", 30, "image", halves())));
    assertEquals(Color.rgb(30, 30, 30), bright.getPixel(2, 10));
    Bitmap blurred = png(success(call("updateBlur", "value", 6, "image", halves())));
    assertEquals(Color.rgb(30, 30, 30), blurred.getPixel(2, 10));
    int edge = Color.red(blurred.getPixel(19, 10));
    assertTrue(String.valueOf(edge), edge > 30 && edge < 255);
    // A blur of 0 leaves the image sharp.
    Bitmap sharp = png(success(call("updateBlur", "value", 0, "image", halves())));
    assertEquals(Color.rgb(30, 30, 30), sharp.getPixel(19, 10));
    assertEquals(Color.WHITE, sharp.getPixel(20, 10));
  }

  @Test
  public void themeSavedListedEditedAndDeleted() throws Exception {
    success(call("getImageDrawable"));
    success(call("changeColorText", "colorText", Color.BLUE));
    assertEquals(Color.BLUE + ", " + Color.GRAY + ", 100, null, 0",
        success(call("saveKeyboardPreview", "backgroundImage", halves(), "backgroundImageBase", halves())));
    List<String> themes = success(call("getCustomTheme"));
    assertEquals(1, themes.size());
    JSONObject theme = new JSONObject(themes.get(0));
    assertTrue(theme.getBoolean("selected"));
    assertEquals(Color.BLUE, theme.getInt("fontColor"));
    String id = theme.getString("id");
    assertEquals(true, success(call("selectTheme", "themeId", id)));
    assertEquals(Color.BLUE, new JSONObject((String) success(call("getCustomThemeToEdit", "themeId", id))).getInt("fontColor"));
    success(call("changeColorText", "colorText", Color.RED));
    assertEquals(true, success(call("updateData", "backgroundImage", halves(), "backgroundImageBase", halves())));
    themes = success(call("getCustomTheme"));
    assertEquals(1, themes.size());
    assertEquals(Color.RED, new JSONObject(themes.get(0)).getInt("fontColor"));
    assertEquals(true, success(call("deleteThemeCustom", "idTheme", id)));
    assertEquals(0, ((List<?>) success(call("getCustomTheme"))).size());
  }

  @Test
  public void storedThemeLoadedOnAFreshScreenAndUpdated() throws Exception {
    success(call("getImageDrawable"));
    success(call("saveKeyboardPreview", "backgroundImage", halves(), "backgroundImageBase", halves()));
    String id = new JSONObject((String) ((List<?>) success(call("getCustomTheme"))).get(0)).getString("id");
    activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    String theme = "{\"id\": \"" + id + "\", \"fontSize\": 60, \"blur\": 3, \"brightness\": -20}";
    assertEquals(true, success(call("initDataTheme", "theme", theme, "keyBackgroundSetID", 1)));
    assertEquals(true, success(call("updateData", "backgroundImage", halves(), "backgroundImageBase", halves())));
    CustomTheme stored = KeyboardSDK.Companion.sharedInstance(activity).getCustomTheme(id);
    assertEquals(60, stored.getFontSize());
    assertEquals(3, stored.getBlur());
    assertEquals(-20, stored.getBrightness());
    assertTrue(stored.isSelected());
  }

  @Test
  public void themeWritesThatFailAnswerFalse() throws Exception {
    success(call("getImageDrawable"));
    success(call("saveKeyboardPreview", "backgroundImage", halves(), "backgroundImageBase", halves()));
    String id = new JSONObject((String) ((List<?>) success(call("getCustomTheme"))).get(0)).getString("id");
    // The themes' folder is a file now, so no theme's pictures can be written.
    File folder = new File(activity.getFilesDir(), "custom_theme");
    // The theme's folder is emptied and removed first because File.delete refuses a non-empty
    // directory; the assert checks that all three steps succeeded.
    for (File file : new File(folder, id).listFiles()) {
      file.delete();
    }
    assertTrue(new File(folder, id).delete() && folder.delete() && folder.createNewFile());
    assertEquals(false, success(call("updateData", "backgroundImage", halves(), "backgroundImageBase", halves())));
    assertEquals(false, success(call("saveKeyboardPreview", "backgroundImage", halves(), "backgroundImageBase", halves())));
    success(call("getCustomThemeToEdit", "themeId", id));
    assertEquals(false, success(call("updateData", "backgroundImage", halves(), "backgroundImageBase", halves())));
    success(call("initDataTheme", "theme", "{\"id\": \"not_held\"}", "keyBackgroundSetID", 0));
    assertEquals(false, success(call("updateData", "backgroundImage", halves(), "backgroundImageBase", halves())));
  }

  @Test
  public void themeActivityPicksTheKeyboardTheme() throws Exception {
    success(call("getImageDrawable"));
    success(call("saveKeyboardPreview", "backgroundImage", halves(), "backgroundImageBase", halves()));
    success(call("saveKeyboardPreview", "backgroundImage", halves(), "backgroundImageBase", halves()));
    ThemeActivity screen = Robolectric.buildActivity(ThemeActivity.class).setup().get();
    ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(2, list.getCount());
    int current = list.getCheckedItemPosition();
    assertTrue(current == 0 || current == 1);
    // Index 1 - current picks the unchecked row: 0 when row 1 is checked, 1 when row 0 is.
    list.performItemClick(null, 1 - current, 0);
    assertTrue(screen.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    List<String> themes = success(call("getCustomTheme"));
    assertTrue(new JSONObject(themes.get(1 - current)).getBoolean("selected"));
    assertFalse(new JSONObject(themes.get(current)).getBoolean("selected"));
  }

  /**
   * Like Runnable, but it receives the ad server, so steps can inspect its requests, and it may
   * throw checked exceptions.
   */
  private interface Steps {
    void run(AdServer ads) throws Exception;
  }

  /** Runs the steps on the app started over with the ad and SDK server stand-ins and the SDK settings. */
  private void withServers(Steps steps) throws Exception {
    AdServer ads = NorbemexTestSupport.startServer();
    SdkApiServer sdk = new SdkApiServer(NorbemexTestSupport.KEY, NorbemexTestSupport.IV);
    sdk.start();
    // The properties are set before start() runs again, so the SDKs it resets and the activity it
    // builds see the local servers' URL, the keys and the symbol.
    String[][] settings = {{"keyboard.sdk.api.url", sdk.getBaseUrl()}, {"keyboard.sdk.symbol", "poikey"},
        {"keyboard.sdk.token", "poikey-ad-token"}, {"keyboard.sdk.key", NorbemexTestSupport.KEY},
        {"keyboard.sdk.iv", NorbemexTestSupport.IV}, {"keyboard.sdk.hash", "anyt"}};
    try {
      for (String[] setting : settings) {
        System.setProperty(setting[0], setting[1]);
      }
      start();
      // the app's setup stores the ad user info on its own thread; the server requests need it
      KeyboardRun.await(() -> DataManager.Companion.getInstance(activity).getAdUserInfo().load() != null);
      steps.run(ads);
    } finally {
      for (String[] setting : settings) {
        System.clearProperty(setting[0]);
      }
      // norbemex.api.url is cleared as well, though this method never sets it, so later tests
      // start without any of these properties.
      System.clearProperty("norbemex.api.url");
      ads.stop();
      sdk.stop();
    }
  }

  @Test
  public void serverPresetsPreviewedSelectedAndLoaded() throws Exception {
    withServers(ads -> {
      JSONArray genres = new JSONArray((String) success(call("getPresentTheme")));
      assertEquals("Simple", genres.getJSONObject(0).getString("name"));
      String theme = genres.getJSONObject(0).getJSONArray("customThemes").getJSONObject(0).toString();
      Bitmap preview = png(success(call("getImagePreviewFromThemeServer", "theme", theme, "keyBackgroundSetID", 2)));
      assertEquals(activity.getResources().getDisplayMetrics().widthPixels, preview.getWidth());
      assertEquals(true, success(call("selectThemePresent", "theme", theme, "image", halves(), "keyBackgroundSetID", 2)));
      String id = new JSONObject(theme).getString("id");
      assertEquals(id, KeyboardSDK.Companion.sharedInstance(activity).getCurrentCustomTheme().getId());
      // Held now, the theme is only selected again.
      assertEquals(true, success(call("selectThemePresent", "theme", theme, "image", halves(), "keyBackgroundSetID", 2)));
      assertEquals(true, success(call("initDataTheme", "theme", theme, "keyBackgroundSetID", 1)));
      assertTrue(png(success(call("changeColorText", "colorText", Color.RED))).getWidth() > 0);
      // A preset not held yet is added by updateData, which answers once.
      JSONObject other = genres.getJSONObject(0).getJSONArray("customThemes").getJSONObject(1);
      assertEquals(true, success(call("initDataTheme", "theme", other.toString(), "keyBackgroundSetID", 1)));
      success(call("changeColorText", "colorText", Color.RED));
      assertEquals(true, success(call("updateData", "backgroundImage", halves(), "backgroundImageBase", halves())));
      // The test sleeps and moves the looper 500 ms on before reading the stored theme, so work
      // still running after the answer can finish.
      Thread.sleep(300);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
      assertEquals(Color.RED,
          KeyboardSDK.Companion.sharedInstance(activity).getCustomTheme(other.getString("id")).getTextColor());
    });
  }

  @Test
  public void serverPresetOpensTheEditorOnItsCustomizeScreenWithItsBackground() throws Exception {
    withServers(ads -> {
      JSONArray genres = new JSONArray((String) success(call("getPresentTheme")));
      JSONObject spring = genres.getJSONObject(1).getJSONArray("customThemes").getJSONObject(0);
      send("editThemePresetAndroid", "customTheme", spring.toString(), "shareString", "share");
      Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
      ActivityController<CreateThemeFromPresetActivity> editor =
          Robolectric.buildActivity(CreateThemeFromPresetActivity.class, started);
      // addTabViews works on the activity before setup() runs it, so it is called on editor.get()
      // first.
      ThemeEditorTest.addTabViews(editor.get());
      CustomizeThemeFragment customize = ThemeEditorTest.customizeScreen(editor.setup().get());
      File background = (File) customize.requireArguments().getSerializable(CustomizeThemeFragment.ARG_TEMP_IMG_FILE);
      try (InputStream served = new URL(spring.getString("backgroundImageUrl")).openStream()) {
        assertArrayEquals(served.readAllBytes(), Files.readAllBytes(background.toPath()));
      }
      assertTrue(ads.requests.contains("GET /theme/spring.png"));
    });
  }

  @Test
  public void deviceIdGoesOutEncryptedWithTheKey() throws Exception {
    System.setProperty("keys.base.api", "test-key");
    assertEquals("test-key", success(call("getKey")));
    byte[] sealed = Base64.decode((String) success(call("sendDeviceIdToNative", "deviceId", "device-1")), 0);
    // Key and IV are rebuilt from the salt (bytes 8 to 15) and the passphrase with MD5, so
    // decrypting bytes 16 onward must give "device-1" back.
    assertArrayEquals("Salted__".getBytes(StandardCharsets.UTF_8), Arrays.copyOf(sealed, 8));
    byte[][] keyAndIv = MainActivity.deriveKeyAndIv(Arrays.copyOfRange(sealed, 8, 16),
        "test-key".getBytes(StandardCharsets.UTF_8), MessageDigest.getInstance("MD5"));
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyAndIv[0], "AES"), new IvParameterSpec(keyAndIv[1]));
    assertEquals("device-1",
        new String(cipher.doFinal(Arrays.copyOfRange(sealed, 16, sealed.length)), StandardCharsets.UTF_8));
    // An empty deviceId and a missing one both answer the error code fail.
    assertEquals("error:fail", call("sendDeviceIdToNative", "deviceId", "")[0]);
    assertEquals("error:fail", call("sendDeviceIdToNative")[0]);
    // As on Android 9 and later, where the BC provider gives no AES.
    List<Provider> providers = Arrays.asList(Security.getProviders());
    Provider bc = Security.getProvider("BC");
    Security.removeProvider("BC");
    try {
      assertEquals("success", call("sendDeviceIdToNative", "deviceId", "device-1")[0]);
    } finally {
      // insertProviderAt counts from 1 while indexOf counts from 0, hence the + 1: a provider at
      // index 1 goes back at position 2, leaving the order later tests see unchanged.
      Security.insertProviderAt(bc, providers.indexOf(bc) + 1);
    }
  }

  @Test
  public void navigationScreenFromTheNewestIntent() throws Exception {
    assertEquals("error:UNAVAILABLE", call("getNavigationScreen")[0]);
    controller.newIntent(new Intent().putExtra("navigate_to_screen", "smaadWall_12"));
    assertEquals("smaadWall_12", success(call("getNavigationScreen")));
    assertEquals("error:UNAVAILABLE", call("getNavigationScreen")[0]);
  }

  @Test
  public void screensOpenedByTheirCalls() throws Exception {
    Object[][] screens = {{"startThemeActiviy", ThemeActivity.class, 5000},
        {"openUserDictActivity", UserDictionaryToolActivity.class, 5000}, {"openAndroidSettingsActivity", SettingsActivity.class, 5001}};
    for (Object[] screen : screens) {
      Object[] reply = send((String) screen[0]);
      ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
      assertEquals(((Class<?>) screen[1]).getName(), started.intent.getComponent().getClassName());
      assertEquals(screen[2], started.requestCode);
      assertNull(reply[0]);
      shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
      // After a cancelled result, code 5000 answers true, while for 5001 reply[1] stays null.
      assertEquals(screen[2].equals(5000) ? true : null, reply[1]);
    }
    // requestEnable opens the input method settings and answers once the user comes back.
    Object[] reply = send("requestEnable");
    ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, started.intent.getAction());
    assertNull(reply[0]);
    shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    assertEquals(false, reply[1]);
  }

  @Test
  public void dismissedPermissionDialogIsNoGrant() {
    Boolean[] permit = {null};
    PermissionUtil permissions = PermissionUtil.Companion.sharedInstance(activity);
    permissions.requestPermissions(activity, new String[] {android.Manifest.permission.CAMERA}, granted -> permit[0] = granted);
    // The system answers a dismissed dialog with no results.
    permissions.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new int[0]);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    assertEquals(false, permit[0]);
  }

  @Test
  public void unknownMethodAndUnreadableTheme() throws Exception {
    assertEquals("notImplemented", call("noSuchMethod")[0]);
    assertEquals("error:IOException", call("initDataTheme", "theme", "{not json", "keyBackgroundSetID", 0)[0]);
  }
}
