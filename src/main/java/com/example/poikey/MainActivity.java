package com.example.poikey;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Lists;
import com.zenvovan.keyboard.sdk.KeyboardSDK;
import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.activity.CreateThemeActivity;
import com.zenvovan.keyboard.sdk.activity.SettingsActivity;
import com.zenvovan.keyboard.sdk.activity.UserDictionaryToolActivity;
import com.zenvovan.keyboard.sdk.database.DatabaseManager;
import com.zenvovan.keyboard.sdk.graphics.KeyboardPreviewDrawable;
import com.zenvovan.keyboard.sdk.model.CustomTheme;
import com.zenvovan.keyboard.sdk.model.KeyBackgroundSet;
import com.zenvovan.keyboard.sdk.mozc.keyboard.Keyboard;
import com.zenvovan.keyboard.sdk.mozc.preference.ClientSidePreference;
import com.zenvovan.keyboard.sdk.mozc.preference.PreferenceUtil;
import com.zenvovan.keyboard.sdk.mozc.session.SessionExecutor;
import com.zenvovan.keyboard.sdk.mozc.session.SessionHandlerFactory;
import com.zenvovan.keyboard.sdk.util.CustomThemeUtil;
import com.zenvovan.keyboard.sdk.util.KeyboardUtil;
import com.zenvovan.keyboard.sdk.util.PermissionUtil;
import com.norbemex.sdk.AdManager;
import com.norbemex.sdk.InitializePoikeyParameter;

import app.keyboard.bridge.AnytypePreviewDrawable;
import app.keyboard.bridge.CreateThemeResultCallback;
import app.keyboard.bridge.CreateThemeToastCallback;
import app.keyboard.bridge.KeyboardEnabledCallback;
import app.keyboard.bridge.KeyboardSelectedCallback;
import app.keyboard.bridge.MethodCallForwarder;
import app.keyboard.bridge.PreviewMapper;
import app.keyboard.bridge.PresetThemesCallback;
import app.keyboard.bridge.ThemeCreatedReplyCallback;
import app.keyboard.bridge.UpdateThemeResultCallback;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Objects;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.wasabeef.blurry.Blurry;

import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.math.MathKt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Flutter-side bridge for keyboard setup and theme editing. The fields from themeId down to
 * currentTheme hold the theme being edited between channel calls, so the order of calls matters.
 */
public final class MainActivity extends FlutterActivity {
    public final CustomThemeUtil customThemeUtil;
    public final String channelName;
    public String deviceId;
    public String themeId;
    public Integer textColor;
    public Integer lineColor;
    public Integer keyBackgroundSetId;
    public String typeface;
    public float blur;
    public float brightness;
    public int fontSize;
    /**
     * Set by updateData, saveKeyboardPreview, selectThemePresent and getCustomThemeToEdit.
     */
    public CustomTheme currentTheme;

    /**
     * Shared by the change* cases. It must first be built by getImageDrawable, changeTextSize,
     * getCustomThemeToEdit or initDataTheme, or those cases throw NullPointerException.
     */
    public AnytypePreviewDrawable previewDrawable;
    /**
     * Overwritten on every handleMethodCall, so onActivityResult acts on whichever call arrived
     * last.
     */
    public MethodChannel.Result pendingResult;

    public KeyboardSDK keyboardSdk;
    public KeyboardUtil keyboardUtil;

    /**
     * Eighteen opaque colours: black, gray, white and fifteen "#FF…" values. They are also handed
     * to the theme editor activities along with lineColors.
     */
    public static final ArrayList textColors = Lists.newArrayList(new Integer[]{Integer.valueOf(Color.BLACK), Integer.valueOf(Color.GRAY), Integer.valueOf(Color.WHITE),
            Integer.valueOf(Color.parseColor("#FFF08D50")),Integer.valueOf(Color.parseColor("#FFFBE650")),Integer.valueOf(Color.parseColor("#FFBBEC68")),
            Integer.valueOf(Color.parseColor("#FF5ABF46")),Integer.valueOf(Color.parseColor("#FF77F0BE")),
            Integer.valueOf(Color.parseColor("#FF81DCFB")),Integer.valueOf(Color.parseColor("#FF4BA4F8")),
            Integer.valueOf(Color.parseColor("#FF305DF5")),Integer.valueOf(Color.parseColor("#FF8178F4")),
            Integer.valueOf(Color.parseColor("#FFC054DD")),Integer.valueOf(Color.parseColor("#FFEA3FEF")),Integer.valueOf(Color.parseColor("#FFEF84AA")),
            Integer.valueOf(Color.parseColor("#FFCC3052")),Integer.valueOf(Color.parseColor("#FFDC143C")),Integer.valueOf(Color.parseColor("#FFAD251A"))});
    /**
     * Same eighteen colours as textColors, after a leading 0 (fully transparent ARGB). Index i in
     * textColors is index i + 1 here.
     */
    public static final ArrayList lineColors = Lists.newArrayList(new Integer[]{0, Integer.valueOf(Color.BLACK), Integer.valueOf(Color.GRAY),Integer.valueOf(Color.WHITE),
            Integer.valueOf(Color.parseColor("#FFF08D50")),Integer.valueOf(Color.parseColor("#FFFBE650")),Integer.valueOf(Color.parseColor("#FFBBEC68")),
            Integer.valueOf(Color.parseColor("#FF5ABF46")),Integer.valueOf(Color.parseColor("#FF77F0BE")),
            Integer.valueOf(Color.parseColor("#FF81DCFB")),Integer.valueOf(Color.parseColor("#FF4BA4F8")),
            Integer.valueOf(Color.parseColor("#FF305DF5")),Integer.valueOf(Color.parseColor("#FF8178F4")),
            Integer.valueOf(Color.parseColor("#FFC054DD")),Integer.valueOf(Color.parseColor("#FFEA3FEF")),Integer.valueOf(Color.parseColor("#FFEF84AA")),
            Integer.valueOf(Color.parseColor("#FFCC3052")),Integer.valueOf(Color.parseColor("#FFDC143C")),Integer.valueOf(Color.parseColor("#FFAD251A"))});

    public SharedPreferences preferences;

    /**
     * Dispatches on call.method. Cases that launch an activity or hand result to a callback make no
     * call on result here.
     */
    public final void handleMethodCall(MethodChannel methodChannel, MethodCall call, final MethodChannel.Result result) throws IOException {
        // Stored before dispatch so onActivityResult can reach the call that started ThemeActivity
        // or UserDictionaryToolActivity.
        pendingResult=result;
       // A null key gets result.notImplemented(), the same as an unknown key in the default branch.
       if (call.method == null) {
           result.notImplemented();
           return;
       }
       switch (call.method){
           case "getWidthHeightKeyboard": {
                // Width is the full screen width in pixels and height is the input_frame_height
                // dimension, e.g. {"width": 1080, "height": 650}.
                String jsonString = "{\"width\": " + getResources().getDisplayMetrics().widthPixels + ", \"height\": "
                        + getResources().getDimensionPixelSize(R.dimen.input_frame_height) + "}";
               result.success(jsonString);
               break;
           }
           case "recordUserId": {
               // Any Number is accepted and truncated to int. A missing argument throws
               // NullPointerException.
               int userId = ((Number) call.argument("userId")).intValue();
               // Written to the "KEYBOARD" file, not to the default preferences held in the
               // preferences field.
               SharedPreferences sharedPref = getSharedPreferences("KEYBOARD", MODE_PRIVATE);
               SharedPreferences.Editor editor = sharedPref.edit();
               editor.putInt("userId", userId);
               editor.apply();
               result.success(true);
               break;
           }
           case "getFontImage": {
               PreviewMapper fontPreviewMapper = new PreviewMapper(this, 1);
               Iterable fontPairs = getFontPairs();
               ArrayList fonts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(fontPairs, 10));
               // One preview per font pair, in iteration order, so indices match the pair list.
               for (Object fontPair : fontPairs) {
                   fonts.add(fontPreviewMapper.invoke(fontPair));
               }
               result.success(fonts);
               break;
           }
           case "getNavigationScreen": {
               Intent intent = this.getIntent();
               String screenToNavigate = intent.getStringExtra("navigate_to_screen");
               if (screenToNavigate != null) {
                   result.success(screenToNavigate);
                   // The extra is consumed on first read, so a repeat call gets "UNAVAILABLE"
                   // until onNewIntent brings a new one.
                   intent.removeExtra("navigate_to_screen");
               } else {
                   result.error("UNAVAILABLE","Screen not available.",null);
               }
               break;
           }
           case "getKey": {
               result.success(getBaseApi());
               break;
           }
           case "sendTokenToNative": {
               String token=call.argument("token");
               result.success(token);
               break;
           }
           case "sendDeviceIdToNative": {
               this.deviceId = call.argument("deviceId");
               InitializePoikeyParameter.Builder builder=InitializePoikeyParameter.Companion.newBuilder();
               // A null or empty deviceId gets the "fail" error. Otherwise the ad SDK is
               // initialised before the encrypted id goes to result.success.
               if(deviceId!=null&&deviceId.length()>0){
                   builder.setParams(getBaseApi(),deviceId, false);
                   AdManager.initPoikey(this,builder.build());
                   String encryptedDeviceId=encryptAes(getBaseApi(),deviceId);
                   result.success(encryptedDeviceId);
               }else{
                   result.error("fail","fail",null);
               }
               break;
           }
           case "chooseInput": {
                // When keyboardUtil is null, this branch makes no call on result.
                if(keyboardUtil!=null){
                    keyboardUtil.requestSelect(new KeyboardSelectedCallback(result));
                }
               break;
           }
           case "requestEnable": {
               // When keyboardUtil is null, this branch makes no call on result.
               if(keyboardUtil!=null){
                   keyboardUtil.requestEnable(this,new KeyboardEnabledCallback(result));
               }
               break;
           }
           case "startThemeActiviy": {
               Intent intent = new Intent(getApplicationContext(), ThemeActivity.class);
               // Request code 5000 is the only one onActivityResult acts on.
               startActivityForResult(intent, 5000);
               break;
           }
           case "openAndroidSettingsActivity": {
               Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
               // 5001 is not handled in onActivityResult, so nothing further happens for this
               // call.
               startActivityForResult(intent, 5001);
               break;
           }
           case "deleteHistory": {
               // History and prediction are cleared on the same executor, one after the other.
               SessionExecutor sessionExecutor=SessionExecutor.getInstanceInitializedIfNecessary(new SessionHandlerFactory(this),this);
               sessionExecutor.clearUserHistory();
               sessionExecutor.clearUserPrediction();
               result.success(true);
               break;
           }
           case "openUserDictActivity": {
               Intent intent = new Intent(getApplicationContext(), UserDictionaryToolActivity.class);
               startActivityForResult(intent, 5000);
               break;
           }
           case "updateFlickAndroid": {
               int sensitive = ((Number) call.argument("sensitive")).intValue();
               // The same sensitivity goes to the portrait and landscape keys in one apply.
               // Without preferences (before onCreate) nothing is stored, but true is still sent.
               if (preferences != null) {
                   SharedPreferences.Editor editor = preferences.edit();
                   if (editor != null) {
                       SharedPreferences.Editor putPortrait = editor.putInt("pref_portrait_flick_sensitivity_key", sensitive);
                       if (putPortrait != null) {
                           SharedPreferences.Editor putLandscape = putPortrait.putInt("pref_landscape_flick_sensitivity_key", sensitive);
                           if (putLandscape != null) {
                               putLandscape.apply();
                           }
                       }
                   }
               }
               result.success(true);
               break;
           }
           case "getCurrentSetting": {
               // preferences is passed without a null check, unlike the other cases that use it.
               ClientSidePreference setting=new ClientSidePreference(preferences,getResources(),Configuration.ORIENTATION_PORTRAIT);
               // Holds the value last given to setAnimationEnable by updateAnimation. It is sent
               // back under "disableAnimation".
               boolean animationEnable=AdManager.INSTANCE.getAnimationEnable();
               int sensitivity=setting.getFlickSensitivity();
               ClientSidePreference.KeyboardLayout keyboardLayout=setting.getKeyboardLayout();
               String englishLayoutPosition=setting.isQwertyLayoutForAlphabet()?"qwerty":"tenKey";
               // Only QWERTY reports "qwerty". TWELVE_KEYS and GODAN both report "tenKey".
               String japaneseLayoutPosition=keyboardLayout==ClientSidePreference.KeyboardLayout.QWERTY?"qwerty":"tenKey";
               JSONObject json = new JSONObject();
               try {
                   json.put("japaneseLayout",japaneseLayoutPosition);
                   json.put("englishLayout",englishLayoutPosition);
                   json.put("sensitive",sensitivity);
                   json.put("disableAnimation",animationEnable);
               } catch (JSONException e) {
                   throw new IOException(e);
               }
               result.success(json.toString());
               break;
           }
           case "ChangeTypeKeyboardEQuerty": {
               // The four ChangeTypeKeyboard* cases make no call on result.
               if (keyboardSdk != null) {
                   keyboardSdk.actionLog("tutorial_keyboard_english:ChangeTypeKeyboardEQuerty");
               }
               if (preferences != null) {
                   SharedPreferences.Editor editor = preferences.edit();
                   if (editor != null) {
                       // Only the portrait key is written.
                       SharedPreferences.Editor putBoolean = editor.putBoolean("pref_portrait_qwerty_layout_for_alphabet_key", true);
                       if (putBoolean != null) {
                           putBoolean.apply();
                       }
                   }
               }
               break;
           }
           case "ChangeTypeKeyboardETenkey": {
               if (keyboardSdk != null) {
                   keyboardSdk.actionLog("tutorial_keyboard_english:ChangeTypeKeyboardETenkey");
               }
               if (preferences != null) {
                   SharedPreferences.Editor editor = preferences.edit();
                   if (editor != null) {
                       SharedPreferences.Editor putBoolean = editor.putBoolean("pref_portrait_qwerty_layout_for_alphabet_key", false);
                       if (putBoolean != null) {
                           putBoolean.apply();
                       }
                   }
               }
               break;
           }
           case "ChangeTypeKeyboardJTenkey": {
               if (keyboardSdk != null) {
                   keyboardSdk.actionLog("tutorial_keyboard_layout:ChangeTypeKeyboardJTenkey");
               }
               if (preferences != null) {
                   SharedPreferences.Editor editor = preferences.edit();
                   if (editor != null) {
                       // getKeyboardSpecification reads this key back through
                       // PreferenceUtil.getEnum as a KeyboardLayout, so the preview follows this
                       // change.
                       SharedPreferences.Editor putString = editor.putString("pref_portrait_keyboard_layout_key", "TWELVE_KEYS");
                       if (putString != null) {
                           putString.apply();
                       }
                   }
               }
               break;
           }
           case "ChangeTypeKeyboardJQuerty": {
               if (keyboardSdk != null) {
                   keyboardSdk.actionLog("tutorial_keyboard_layout:ChangeTypeKeyboardJQuerty");
               }
               if (preferences != null) {
                   SharedPreferences.Editor editor = preferences.edit();
                   if (editor != null) {
                       SharedPreferences.Editor putString = editor.putString("pref_portrait_keyboard_layout_key", "QWERTY");
                       if (putString != null) {
                           putString.apply();
                       }
                   }
               }
               break;
           }
           case "sendActionLog": {
               // A missing actionLog throws before result is touched, even when keyboardSdk is
               // null.
               String actionLog = (String) Objects.requireNonNull(call.argument("actionLog"));
               if (keyboardSdk != null) {
                    keyboardSdk.actionLog(actionLog);
               }
               result.success(true);
               break;
           }
           case "updateAnimation": {
               // Unboxing cast: a missing or non-boolean argument throws.
               boolean isDiasble = (boolean) call.argument("isDiasble");
               AdManager.INSTANCE.setAnimationEnable(isDiasble);
               result.success(true);
               break;
           }
           case "getTextColor": {
               // The static lists are sent as-is, with colours as signed ARGB ints (Color.WHITE is
               // -1).
               result.success(textColors);
               break;
           }
           case "getLineColor": {
               result.success(lineColors);
               break;
           }
           case "getKeyBackground": {
               PreviewMapper keyBackgroundSetPreviewMapper = new PreviewMapper(this, 0);
               // Previews follow KeyBackgroundSet.set order, so the index chosen on the Flutter
               // side is the backgroundId used by changeBackground.
               ArrayList keyBackgroundSet = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(KeyBackgroundSet.set, 10));
               for (Object keyBackground : KeyBackgroundSet.set) {
                   keyBackgroundSet.add(keyBackgroundSetPreviewMapper.invoke(keyBackground));
               }
               result.success(keyBackgroundSet);
               break;
           }
           case "changeTextSize": {
               int textSize = ((Number) call.argument("textSize")).intValue();
               this.fontSize = textSize;
               // Rebuilt from the temporary fields. A null keyBackgroundSetId falls back to set 0.
               previewDrawable = new AnytypePreviewDrawable(getResources(), getKeyboardSpecification(), textColor, lineColor, typeface, keyBackgroundSetId != null ? keyBackgroundSetId : 0, fontSize);
               previewDrawable.setFontSize(fontSize);
               previewDrawable.setLineColor(lineColor);
               previewDrawable.setTextColor(textColor);
               android.util.Log.e("currentValueTextSize", String.valueOf(textSize));
               android.util.Log.e("currentValueTextSize", String.valueOf(previewDrawable.getFontSize()));
               result.success(drawableToPng(previewDrawable));
               break;
           }
           case "changeColorText": {
               // Unlike changeTextSize, this reuses the existing previewDrawable.
               this.textColor = ((Number) call.argument("colorText")).intValue();
               previewDrawable.setFontSize(fontSize);
               previewDrawable.setLineColor(lineColor);
               previewDrawable.setTextColor(textColor);
               result.success(drawableToPng(previewDrawable));
               break;
           }
           case "changeColorBorder": {
               this.lineColor = ((Number) call.argument("colorBorder")).intValue();
               previewDrawable.setFontSize(fontSize);
               previewDrawable.setLineColor(lineColor);
               previewDrawable.setTextColor(textColor);
               result.success(drawableToPng(previewDrawable));
               break;
           }
           case "changeFont": {
               String font = call.argument("font");
               this.typeface = font;
               previewDrawable.setFont(font);
               result.success(drawableToPng(previewDrawable));
               break;
           }
           case "changeBackground": {
               int backgroundId = ((Number) call.argument("backgroundId")).intValue();
               this.keyBackgroundSetId = backgroundId;
               // backgroundId must be a valid index into KeyBackgroundSet.set.
               previewDrawable.setKeyBackgroundSet(KeyBackgroundSet.set.get(backgroundId));
               result.success(drawableToPng(previewDrawable));
               break;
           }
           case "getImageDrawable": {
               // Starts a fresh preview with white text, gray lines, background set 0 and size
               // 100. The fontSize and typeface fields keep their previous values.
               previewDrawable = new AnytypePreviewDrawable(getResources(), getKeyboardSpecification(),Color.WHITE,Color.GRAY,null,0,100);
               previewDrawable.setLineColor(Color.GRAY);
               previewDrawable.setTextColor(Color.WHITE);
               previewDrawable.setKeyBackgroundSet(KeyBackgroundSet.set.get(0));
               this.textColor = Color.WHITE;
               this.lineColor = Color.GRAY;
               this.keyBackgroundSetId = 0;
               result.success(drawableToPng(previewDrawable));
               break;
           }
           case "resetTempData": {
               // blur 1 and fontSize 100 match the constructor defaults. themeId and currentTheme
               // are kept, so a later updateData still takes the existing-theme path.
               this.textColor=null;
               this.lineColor=null;
               this.fontSize=100;
               this.typeface=null;
               this.keyBackgroundSetId=0;
               this.blur=1f;
               this.brightness=0f;
               result.success(true);
               break;
           }
           case "selectTheme": {
               String id = call.argument("themeId");
               // An unknown id gives a null theme, which is still passed to setCurrentCustomTheme.
               CustomTheme theme=keyboardSdk!=null?keyboardSdk.getCustomTheme(id):null;
               if (keyboardSdk!=null) {
                   keyboardSdk.setCurrentCustomTheme(theme);
               }
               result.success(true);
               break;
           }
           case "getIsSelect": {
               // null, not false, when keyboardUtil is missing.
               result.success(keyboardUtil != null ? keyboardUtil.isSelected() : null);
               break;
           }
           case "getIsEnable": {
               result.success(keyboardUtil != null ? keyboardUtil.isEnabled() : null);
               break;
           }
           case "getCustomTheme": {
               // Only USER_IMAGE themes are listed. When the SDK is missing, null is sent rather
               // than an empty list.
               List<CustomTheme> customThemes = keyboardSdk!=null?keyboardSdk.getCustomThemeList(CustomTheme.Type.USER_IMAGE):null;
               PreviewMapper customThemePreviewMapper = new PreviewMapper(this, 2);
               ArrayList customThemePreviews;
               if (customThemes != null) {
                   customThemePreviews = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(customThemes, 10));
                   for (Object customTheme : customThemes) {
                       customThemePreviews.add(customThemePreviewMapper.invoke(customTheme));
                   }
               } else {
                   customThemePreviews = null;
               }
               result.success(customThemePreviews);
               break;
           }
           case "updateData": {
               byte[] imageBytes = call.argument("backgroundImage");
               // decodeByteArray returns null for bytes it cannot decode, so copy() then throws.
               // The mutable ARGB_8888 copy is what the SDK receives.
               Bitmap originalBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length).copy(Bitmap.Config.ARGB_8888, true);
               byte[] imageBytesBase = call.argument("backgroundImageBase");
               Bitmap originalBitmapBase = BitmapFactory.decodeByteArray(imageBytesBase, 0, imageBytesBase.length).copy(Bitmap.Config.ARGB_8888, true);
               Integer textColor1 = this.textColor;
               Integer lineColor = this.lineColor;
               int fontSize1 = this.fontSize;
               String typeface = this.typeface;
               Integer keyBackgroundSetID = this.keyBackgroundSetId;
               System.out.print(keyBackgroundSetID);
               // null is treated as background set 0.
               int keyBackgroundSetID1 = keyBackgroundSetID != null ? keyBackgroundSetID : 0;
               KeyboardSDK sdk=KeyboardSDK.Companion.sharedInstance(this);
               // No theme loaded yet: a new id is generated but not stored in themeId, so each
               // such call creates another theme.
               if (this.themeId == null) {
                   String themeId=CustomThemeUtil.Companion.generateId();
                   // brightness and blur are truncated to int, e.g. -12.7 becomes -12 and 3.9
                   // becomes 3. Going by the argument order at the twelve-argument constructor
                   // below, 0 and 255 fill the interactive-set and transparency slots.
                   this.currentTheme = new CustomTheme(themeId, textColor1 != null ? textColor1 : 0, lineColor != null ? lineColor : 0, typeface, (int) this.brightness, (int) this.blur, keyBackgroundSetID1, fontSize1, false, 0, 255);
                   this.currentTheme.setType(CustomTheme.Type.PRESET_IMAGE);
                    if(sdk!=null) {
                        sdk.addCustomTheme(originalBitmap, originalBitmapBase, currentTheme, new ThemeCreatedReplyCallback(sdk, result, textColor1, lineColor, fontSize1, typeface, keyBackgroundSetID));
                    }
               } else {
                    CustomTheme info=sdk!=null?sdk.getCustomTheme(this.themeId):null;
                    // A themeId the SDK does not know is added; a known one is updated below.
                    if(info==null){
                        this.currentTheme = new CustomTheme(this.themeId, textColor1 != null ? textColor1 : 0, lineColor!=null? lineColor : 0, typeface, (int) this.brightness, (int) this.blur, keyBackgroundSetID1, fontSize1,false,0,255);
                        this.currentTheme.setType(CustomTheme.Type.PRESET_IMAGE);
                        if (sdk!=null) {
                            sdk.addCustomTheme(originalBitmap, originalBitmapBase, currentTheme, new CreateThemeResultCallback(sdk, result, 0));
                        }
                    } else {
                   // The selected flag is kept from the stored theme.
                   CustomTheme updatedTheme = new CustomTheme(this.themeId, textColor1 != null ? textColor1 : 0, lineColor != null ? lineColor : 0, typeface, (int) this.brightness, (int) this.blur, keyBackgroundSetID1, fontSize1,info.isSelected(),0,255);
                    if (sdk!=null) {
                        sdk.updateCustomTheme(originalBitmap,updatedTheme,new UpdateThemeResultCallback(sdk, result));
                   }
                    }
               }
               break;
           }
           case "saveKeyboardPreview": {
               byte[] imageBytes = call.argument("backgroundImage");
               Bitmap originalBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length).copy(Bitmap.Config.ARGB_8888, true);
               byte[] imageBytesBase = call.argument("backgroundImageBase");
               Bitmap originalBitmapBase = BitmapFactory.decodeByteArray(imageBytesBase, 0, imageBytesBase.length).copy(Bitmap.Config.ARGB_8888, true);
               Integer textColor2 = this.textColor;
               Integer lineColor2 = this.lineColor;
               int fontSize2 = this.fontSize;
               String typeface2 = this.typeface;
               Integer keyBackgroundSetID2 = this.keyBackgroundSetId;
               int keyBackgroundSetID3 = keyBackgroundSetID2 != null ? keyBackgroundSetID2 : 0;
               KeyboardSDK sdk=KeyboardSDK.Companion.sharedInstance(this);
               // Always a new id with selected = true, whatever themeId holds.
               String themeId=CustomThemeUtil.Companion.generateId();
               this.currentTheme = new CustomTheme(themeId, textColor2 != null ? textColor2 : 0, lineColor2 != null ? lineColor2 : 0, typeface2, (int) this.brightness, (int) this.blur, keyBackgroundSetID3, fontSize2, true, 0, 255);
               this.currentTheme.setType(currentTheme.getType());
               if (sdk != null) {
                    sdk.addCustomTheme(originalBitmap, originalBitmapBase, currentTheme, new CreateThemeToastCallback(this,result,textColor2,lineColor2,fontSize2,typeface2,keyBackgroundSetID2,sdk));
                }
               break;
           }
           case "updateBright": {
               // Stored so updateBlur can reapply it. Every call starts again from the image bytes
               // passed in, so adjustments never stack.
               brightness = ((Number) call.argument("value")).floatValue();
               byte[] imageBytes = call.argument("image");
               Bitmap originalBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length).copy(Bitmap.Config.ARGB_8888, true);
               // Brightness is applied before the blur, whose radius is the stored blur truncated to
               // int.
               adjustBrightness(originalBitmap,brightness);
               if((int)blur>0){
                   originalBitmap=blur(this,originalBitmap,(int)blur);
               }
               result.success(encodePng(originalBitmap));
               break;
           }
           case "updateBlur": {
               float blurValue=((Number) call.argument("value")).floatValue();
               blur = blurValue;
               byte[] imageBytes = call.argument("image");
               Bitmap originalBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length).copy(Bitmap.Config.ARGB_8888, true);
               // The stored brightness is reapplied first, so the output reflects both slider
               // values.
               adjustBrightness(originalBitmap,brightness);
               if((int)blurValue>0){
                   originalBitmap=blur(this,originalBitmap,(int)blurValue);
               }
               result.success(encodePng(originalBitmap));
               break;
           }
           case "getCustomThemeToEditImage": {
                String id=call.argument("themeId");
                CustomTheme theme=keyboardSdk!=null?keyboardSdk.getCustomTheme(id):null;
                Keyboard.KeyboardSpecification specification=getKeyboardSpecification();
                String font=null;
               // Keeps the theme typeface only if it equals the first entry of some font pair.
               // Otherwise this stays null and null is passed to setFont.
               for (int j = 0; j < getFontPairs().size(); j++) {
                   if (getFontPairs().get(j).get(0) != null) {
                       // theme is dereferenced here without a check, so an unknown themeId throws
                       // as soon as a pair has a non-null first entry.
                       if(getFontPairs().get(j).get(0).equals(theme.getTypeface())){
                           font=getFontPairs().get(j).get(0);
                           break;
                       }
                   }
               }
               // 0 when the theme is missing, while the server preview cases default to 255.
               int transparency1=theme!=null?theme.getTransparency():0;
               KeyboardPreviewDrawable preview = new KeyboardPreviewDrawable(getResources(), specification,theme != null ? theme.getTextColor() : 0,theme != null ? theme.getLineColor() : 0,
                       theme != null ? theme.getTypeface() : null,theme != null && theme.getKeyBackgroundSet() != null ? theme.getKeyBackgroundSet().getId() : 0,
                       theme != null && theme.getInteractiveImageSet() != null ? theme.getInteractiveImageSet().getId() : 0, transparency1,
                       theme != null ? theme.getFontSize() : 100);
               // From here theme is used unguarded, so the null fallbacks in the constructor
               // above only matter if these lines are never reached.
               preview.setTextColor(theme.getTextColor());
               preview.setLineColor(theme.getLineColor());
               preview.setFont(font);
               preview.setKeyBackgroundSet(theme.getKeyBackgroundSet());
               preview.setFontSize(theme.getFontSize());
               result.success(drawableToPng(preview));
               break;
           }
           case "getCustomThemeToEdit": {
               String id=call.argument("themeId");
               CustomTheme theme=keyboardSdk!=null?keyboardSdk.getCustomTheme(id):null;
               String font=null;
               String themeLog = theme==null||theme.getId()==null?"":theme.getId();
               Log.e("fail", themeLog);
               String baseUrl=customThemeUtil!=null?customThemeUtil.getImageBaseFilePath(id):null;
               String backgroundUrl=customThemeUtil!=null?customThemeUtil.getImageFilePath(id):null;
               Keyboard.KeyboardSpecification specification=getKeyboardSpecification();
               for (int j = 0; j < getFontPairs().size(); j++) {
                   if (getFontPairs().get(j).get(0) != null) {
                       if(getFontPairs().get(j).get(0).equals(theme.getTypeface())){
                           font=getFontPairs().get(j).get(0);
                           break;
                       }
                   }
               }

               // Loads the stored theme into the temporary fields so later change* and updateData
               // calls edit it in place.
               currentTheme=theme;
               themeId = theme.getId();
               textColor=theme.getTextColor();
               lineColor=theme.getLineColor();
               fontSize=theme.getFontSize();
               // Set only when the typeface matches a known font pair, else null.
               typeface=font;
               // getKeyBackgroundSet() must be non-null here, though the constructor call below
               // tolerates null.
               keyBackgroundSetId=theme.getKeyBackgroundSet().getId();
               blur=theme.getBlur();
               brightness=theme.getBrightness();

               previewDrawable = new AnytypePreviewDrawable(getResources(), specification,theme != null ? theme.getTextColor() : 0,theme != null ? theme.getLineColor() : 0,
                       theme != null ? theme.getTypeface() : null,theme != null && theme.getKeyBackgroundSet() != null ? theme.getKeyBackgroundSet().getId() : 0,
                       theme != null ? theme.getFontSize() : 100);
               previewDrawable.setTextColor(theme.getTextColor());
               previewDrawable.setLineColor(theme.getLineColor());
               previewDrawable.setFont(font);
               previewDrawable.setKeyBackgroundSet(theme.getKeyBackgroundSet());
               previewDrawable.setFontSize(theme.getFontSize());
               // Hand-built JSON with no escaping. Null paths come out as the string "null", and
               // colours are signed, e.g. Color.GRAY gives -7829368.
               result.success("{\"pathBase\": \""+baseUrl +"\""+"," + "\"path\": \""+backgroundUrl +"\""+","+ "\"keyBackgroundSetID\" : "+keyBackgroundSetId+","+
                           "\"typeface\": \""+typeface +"\""+","+ "\"fontColor\": "+textColor+","+ "\"lineColor\": "+lineColor+","+ "\"blur\": "+blur+","+
                           "\"bright\": "+brightness+","+"\"fontSize\": "+fontSize+"}");
               break;
           }
           case"getImagePreviewFromThemeServer": {
               String themeJson=call.argument("theme");
               // This index, not the background set inside the theme JSON, selects the key
               // background.
               int keyBackgroundSetId1=((Number) call.argument("keyBackgroundSetID")).intValue();
               // Malformed JSON throws a Jackson exception, which is an IOException and leaves
               // handleMethodCall.
               CustomTheme customTheme=new ObjectMapper().readValue(themeJson,CustomTheme.class);
               Keyboard.KeyboardSpecification specification=getKeyboardSpecification();
               String font=null;
               for (int j = 0; j < getFontPairs().size(); j++) {
                   if (getFontPairs().get(j).get(0) != null) {
                       if(getFontPairs().get(j).get(0).equals(customTheme.getTypeface())){
                           font=getFontPairs().get(j).get(0);
                           break;
                       }
                   }
               }
               // 255 unless the theme is marked as stored and the SDK has it, in which case the
               // stored transparency wins.
               int transparency2=255;
               if(customTheme.isOnDb()){
                   CustomTheme info=keyboardSdk!=null?keyboardSdk.getCustomTheme(customTheme.getId()):null;
                   if(info!=null){
                       transparency2=info.getTransparency();
                   }
               }
               KeyboardPreviewDrawable preview = new KeyboardPreviewDrawable(getResources(),specification,customTheme.getTextColor(),customTheme.getLineColor(),
                       customTheme.getTypeface(),keyBackgroundSetId1,customTheme.getInteractiveImageSet()!=null? customTheme.getInteractiveImageSet().getId():0,transparency2,customTheme.getFontSize());
               preview.setTextColor(customTheme.getTextColor());
               preview.setLineColor(customTheme.getLineColor());
               preview.setFont(font);
               preview.setKeyBackgroundSet(KeyBackgroundSet.set.get(keyBackgroundSetId1));
               preview.setFontSize(customTheme.getFontSize());
               preview.setTransparency(transparency2);
               result.success(drawableToPng(preview));
               break;
           }
           case"getImageBackgroundFromThemeServer": {
               String themeJson=call.argument("theme");
               CustomTheme customTheme=new ObjectMapper().readValue(themeJson,CustomTheme.class);
               byte[] imageBackground= call.argument("image");
               Bitmap originalBitmap = BitmapFactory.decodeByteArray(imageBackground, 0, imageBackground.length).copy(Bitmap.Config.ARGB_8888, true);
               adjustBrightness(originalBitmap,customTheme.getBrightness());
               // Blur comes from the theme; as in selectThemePresent, 0 or less leaves the image
               // unblurred.
               Bitmap bitmap=originalBitmap;
               if(customTheme.getBlur()>0){
                   bitmap=blur(this,originalBitmap,customTheme.getBlur());
               }
               result.success(encodePng(bitmap));
               break;
           }
           case "selectThemePresent": {
               String themeJson=call.argument("theme");
               byte[] imageSelect= call.argument("image");
               // Cast to Integer, so a null argument falls back to background set 0 below.
               Integer keyBackgroundSetIdImg= (Integer) call.argument("keyBackgroundSetID");
               CustomTheme customTheme=new ObjectMapper().readValue(themeJson,CustomTheme.class);
               CustomTheme info=keyboardSdk!=null?keyboardSdk.getCustomTheme(customTheme.getId()):null;
               // A theme the SDK already holds is only selected. The image is neither processed
               // nor stored again.
               if(info!=null){
                   if (keyboardSdk!=null) {
                       keyboardSdk.setCurrentCustomTheme(info);
                   }
                   result.success(true);
                   break;
               }
               Bitmap originalBitmapKeyBoard = BitmapFactory.decodeByteArray(imageSelect, 0, imageSelect.length).copy(Bitmap.Config.ARGB_8888, true);
               adjustBrightness(originalBitmapKeyBoard,customTheme.getBrightness());
               // The blur is skipped when blur is 0 or less.
               if(customTheme.getBlur()>0){
                   originalBitmapKeyBoard=blur(this,originalBitmapKeyBoard,customTheme.getBlur());
               }
               // The key background index comes from the call argument. Transparency is fixed at
               // 255.
               this.currentTheme = new CustomTheme(customTheme.getId(), customTheme.getTextColor(), customTheme.getLineColor(), customTheme.getTypeface(), customTheme.getBrightness(), customTheme.getBlur(), keyBackgroundSetIdImg != null ? keyBackgroundSetIdImg : 0,customTheme.getFontSize(),true,0,255);
               this.currentTheme.setType(CustomTheme.Type.PRESET_IMAGE);
               if (keyboardSdk!=null) {
                   keyboardSdk.addCustomThemeWithoutThumbNail(originalBitmapKeyBoard, currentTheme,new CreateThemeResultCallback(this, result, 1));
               }
               break;
           }
           case"initDataTheme": {
               String themeJson=call.argument("theme");
               // A missing argument throws before themeId is changed.
               int keyBackgroundSetId2=((Number) call.argument("keyBackgroundSetID")).intValue();
               CustomTheme customTheme=new ObjectMapper().readValue(themeJson,CustomTheme.class);
               String font=null;
               for (int j = 0; j < getFontPairs().size(); j++) {
                   if (getFontPairs().get(j).get(0) != null) {
                       if(getFontPairs().get(j).get(0).equals(customTheme.getTypeface())){
                           font=getFontPairs().get(j).get(0);
                           break;
                       }
                   }
               }
               // Sets themeId, the preview fields, blur, brightness and fontSize but not
               // currentTheme.
               themeId = customTheme.getId();
               Keyboard.KeyboardSpecification specification=getKeyboardSpecification();
               previewDrawable = new AnytypePreviewDrawable(getResources(), specification,customTheme.getTextColor(),customTheme.getLineColor(),
                       customTheme.getTypeface(), customTheme.getKeyBackgroundSet()!=null?customTheme.getKeyBackgroundSet().getId():0,
                       customTheme.getFontSize());
               previewDrawable.setTextColor(customTheme.getTextColor());
               previewDrawable.setLineColor(customTheme.getLineColor());
               previewDrawable.setFont(font);
               // keyBackgroundSetId2 must be a valid index into KeyBackgroundSet.set.
               previewDrawable.setKeyBackgroundSet(KeyBackgroundSet.set.get(keyBackgroundSetId2));
               previewDrawable.setFontSize(customTheme.getFontSize());
               textColor=customTheme.getTextColor();
               lineColor=customTheme.getLineColor();
               typeface=font;
               fontSize=customTheme.getFontSize();
               blur=customTheme.getBlur();
               brightness=customTheme.getBrightness();
               keyBackgroundSetId=keyBackgroundSetId2;
               result.success(true);
               break;
           }
           case"editThemeCustomAndroid": {
               String customThemeAnyType=call.argument("customTheme");
               String shareStringAndroid=call.argument("shareString");
               // The share string is set before the editor is launched. Later results come back
               // through MethodCallForwarder on methodChannel, not through result.
               if (keyboardSdk!=null) {
                   keyboardSdk.setShareString(shareStringAndroid);
               }
               CustomTheme customThemeDataAndroid=new ObjectMapper().readValue(customThemeAnyType,CustomTheme.class);
               CustomTheme themeInfo=keyboardSdk!=null?keyboardSdk.getCustomTheme(customThemeDataAndroid.getId()):null;
               // Nothing is launched for a theme the SDK does not hold, and result is not touched
               // either way.
               if(themeInfo!=null){
                   if (keyboardSdk!=null) {
                       keyboardSdk.startUpdateThemeActivityForResultWithCallback(this, 1002,textColors,lineColors,themeInfo,new MethodCallForwarder(methodChannel,1));
                   }
               }
               break;
           }
           case"editThemePresetAndroid": {
               String customThemePreset=call.argument("customTheme");
               String shareStringPresent=call.argument("shareString");
               CustomTheme customThemeDataPresent=new ObjectMapper().readValue(customThemePreset,CustomTheme.class);
               CustomTheme themeInfoData=null;
               // For a stored theme, the saved values replace those in the JSON. The background
               // image URL and type still come from the JSON.
               if(customThemeDataPresent.isOnDb()) {
                   CustomTheme customThemeData=keyboardSdk!=null?keyboardSdk.getCustomTheme(customThemeDataPresent.getId()):null;
                   if(customThemeData!=null) {
                       CustomTheme customTheme4 = new CustomTheme(customThemeData.getId(), customThemeData.getTextColor(), customThemeData.getLineColor(), customThemeData.getTypeface(), customThemeData.getBrightness(), customThemeData.getBlur(), customThemeData.getKeyBackgroundSetID(), customThemeData.getFontSize(),customThemeData.getSelected(),customThemeData.getKeyInteractiveSetID(),customThemeData.getTransparency(),true);
                       customTheme4.setBackgroundImageUrl(customThemeDataPresent.getBackgroundImageUrl());
                       customTheme4.setType(customThemeDataPresent.getType());
                       themeInfoData=customTheme4;
                   }else{
                       themeInfoData=customThemeDataPresent;
                   }
               }else{
                   themeInfoData=customThemeDataPresent;
               }
               if (keyboardSdk!=null) {
                   keyboardSdk.setShareString(shareStringPresent);
               }
               if (keyboardSdk!=null) {
                   // Request codes 1000–1003 are not handled in onActivityResult. Results arrive
                   // through the forwarder.
                   keyboardSdk.startUpdateThemeFromPresetActivityForResultWithCallback(this, 1003,textColors,lineColors,themeInfoData,new MethodCallForwarder(methodChannel,0));
               }
               break;
           }
           case "createThemeFromCamera": {
               String shareStringCamera=call.argument("shareString");
               if (keyboardSdk!=null) {
                   keyboardSdk.setShareString(shareStringCamera);
               }
               if (keyboardSdk!=null) {
                    keyboardSdk.startCreateThemeFromCameraActivityForResultWithCallback(this, 1001,textColors,lineColors,new MethodCallForwarder(methodChannel,2));
                }
               break;
           }
           case "createThemeFromGallery": {
               String shareStringGallery=call.argument("shareString");
               if (keyboardSdk!=null) {
                   keyboardSdk.setShareString(shareStringGallery);
               }
               if (keyboardSdk!=null) {
                   keyboardSdk.startCreateThemeFromGalleryActivityForResultWithCallback(this, 1000,textColors,lineColors,new MethodCallForwarder(methodChannel,3));
               }
               break;
           }
           case "deleteThemeCustom": {
               String idTheme=call.argument("idTheme");
               // Uses a fresh shared instance rather than the keyboardSdk field. true is sent even
               // when no SDK is available.
               KeyboardSDK sdk = KeyboardSDK.Companion.sharedInstance(this);
               if (sdk!=null) {
                   sdk.removeCustomTheme(idTheme);
               }
               result.success(true);
               break;
           }
           case "getImagePreviewFromTheme": {
               String idTheme=call.argument("idTheme");
               CustomTheme theme=keyboardSdk!=null?keyboardSdk.getCustomTheme(idTheme):null;
               Keyboard.KeyboardSpecification specification=getKeyboardSpecification();
               String font=null;
               for (int j = 0; j < getFontPairs().size(); j++) {
                   if (getFontPairs().get(j).get(0) != null) {
                       // requireNonNull throws for an unknown idTheme once a pair has a non-null
                       // first entry. theme is also dereferenced unguarded below.
                       if(getFontPairs().get(j).get(0).equals(Objects.requireNonNull(theme).getTypeface())){
                           font=getFontPairs().get(j).get(0);
                           break;
                       }
                   }
               }
               Log.d("getImagePreviewFromTheme", String.valueOf(theme.getKeyBackgroundSet()));
               KeyboardPreviewDrawable preview = new KeyboardPreviewDrawable(getResources(), specification,theme.getTextColor(),theme.getLineColor(),
                       theme.getTypeface(),theme.getKeyBackgroundSet()!=null?theme.getKeyBackgroundSet().getId():0, theme.getInteractiveImageSet()!=null? theme.getInteractiveImageSet().getId():0,
                       theme.getTransparency(),theme.getFontSize());
               preview.setTextColor(theme.getTextColor());
               preview.setLineColor(theme.getLineColor());
               preview.setFont(font);
               preview.setKeyBackgroundSet(theme.getKeyBackgroundSet());
               preview.setFontSize(theme.getFontSize());
               result.success( drawableToPng(preview));
               break;
           }
           case "getPresentTheme": {
               if (keyboardSdk!=null) {
                    // The SDK callback handles result.
                    keyboardSdk.getPresetCustomThemesFromServer(new PresetThemesCallback(result));
               }
               break;
           }
           case "receiveKey": {
               // The key is read but not used. Only true is sent.
               String key = call.argument("key");
               result.success(true);
               break;
           }
           default:
               result.notImplemented();
               break;
       }
    }

    /**
     * Answers the Dart side's calls on channelName with handleMethodCall; an IOException from a case
     * is answered as an error.
     */
    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), channelName);
        channel.setMethodCallHandler((call, result) -> {
            try {
                handleMethodCall(channel, call, result);
            } catch (IOException e) {
                result.error("IOException", e.getMessage(), null);
            }
        });
    }

    /**
     * The theme editor's font list (CreateThemeActivity.fonts): a compressed font path, then its
     * preview path, with two nulls at index 0 for the default font.
     */
    public static List<List<String>> getFontPairs() {
        if (fontPairs == null) {
            fontPairs = new CreateThemeActivity().getFonts();
        }
        return fontPairs;
    }

    private static List<List<String>> fontPairs;

    /**
     * Blurry's blur of bitmap at sampling 1; null for a radius below 1.
     */
    public static Bitmap blur(Context context, Bitmap bitmap, int radius) {
        ImageView view = new ImageView(context);
        Blurry.with(context).radius(radius).sampling(1).from(bitmap).into(view);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Backed by the "keys" library loaded in the static block below.
     */
    public final native String getBaseApi();

    static {
        // Runs once at class initialisation, before any call to getBaseApi.
        System.loadLibrary("keys");
    }

    public MainActivity() {
        super();

        channelName="samples.flutter.dev/keyboard";
        // Uses the activity as the context, before onCreate has run.
        customThemeUtil=CustomThemeUtil.Companion.sharedInstance(this);
        DatabaseManager.sharedInstance(this);
        // Same defaults that resetTempData restores.
        blur=1f;
        fontSize=100;
    }

    /**
     * Maps the stored portrait layout to a kana specification. The flick guide setting, default
     * true, only matters for TWELVE_KEYS.
     */
    public final Keyboard.KeyboardSpecification getKeyboardSpecification() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        ClientSidePreference.KeyboardLayout layout = PreferenceUtil.getEnum(preferences,
                "pref_portrait_keyboard_layout_key",
                ClientSidePreference.KeyboardLayout.class,
                ClientSidePreference.KeyboardLayout.TWELVE_KEYS,
                ClientSidePreference.KeyboardLayout.GODAN);
        boolean showFlickGuide = preferences.getBoolean("pref_show_flick_guide_key", true);

        // A null layout is rejected the same way as a value no case matches.
        if (layout == null) {
            throw new NoWhenBranchMatchedException();
        }
        switch (layout) {
            case TWELVE_KEYS:
                return showFlickGuide ? Keyboard.KeyboardSpecification.TWELVE_KEY_FLICK_KANA :
                        Keyboard.KeyboardSpecification.TWELVE_KEY_FLICK_KANA_NO_FLICK_GUIDE;
            case QWERTY:
                return Keyboard.KeyboardSpecification.QWERTY_KANA;
            case GODAN:
                return Keyboard.KeyboardSpecification.GODAN_KANA;
        }

        throw new NoWhenBranchMatchedException();
    }

    /**
     * The drawable must report a positive intrinsic width and height. Bitmap.createBitmap throws
     * IllegalArgumentException for 0 or -1.
     */
    public static byte[] drawableToPng(Drawable drawable) {

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        // Bounds must be set before draw, or the drawable has no area on the canvas.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        drawable.draw(canvas);

        return encodePng(bitmap);
    }

    public static byte[] encodePng(Bitmap bitmap) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        // PNG is lossless, so the quality value 100 has no effect.
        bitmap .compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

        return byteArrayOutputStream.toByteArray();
    }

    // Shifts each colour channel by the given amount (rounded, clamped to 0..255); the result is fully opaque.
    public static void adjustBrightness(Bitmap bitmap,float bright){
        int width=bitmap.getWidth();
        int height= bitmap.getHeight();
        // One int per pixel, e.g. 1080 × 650 needs 702,000 ints.
        int[]pixels=new int[width*height];
        bitmap.getPixels(pixels,0, width,0,0, width, height);
        // With bright 10, r = 250 becomes 255. With bright -20, r = 10 becomes 0. The input alpha
        // is dropped.
        for ( int i = 0; i < pixels.length; i++ ) {
            int c = pixels[i];
            int r = 0xff & (c >> 16);
            int g = 0xff & (c >> 8);
            int b = 0xff & c;
            r=MathKt.roundToInt(r+bright);
            if(r>255){
                r=255;
            }
            if(r<0){
                r=0;
            }
            g=MathKt.roundToInt(g+bright);
            if(g>255){
                g=255;
            }
            if(g<0){
                g=0;
            }
            b=MathKt.roundToInt(b+bright);
            if(b>255){
                b=255;
            }
            if(b<0){
                b=0;
            }
            pixels[i] = 0xff000000 | r << 16 | g << 8 | b;
        }
        // Writing back requires a mutable bitmap. Callers pass copy(ARGB_8888, true) results.
        bitmap.setPixels(pixels,0, width, 0, 0, width, height);
    }

    // OpenSSL-compatible derivation of a 32-byte key and 16-byte IV from passphrase and salt.
    public static byte[][] deriveKeyAndIv(byte[] salt,byte[] passphrase,MessageDigest message_digest) {

        // With MD5 this is 16, so md_buf holds (48 + 15) / 16 * 16 = 48 bytes and the loop runs
        // three times. With a 32-byte digest it would hold 64 bytes over two rounds.
        int digest_length=message_digest.getDigestLength();

        byte[] md_buf=new byte[(48+digest_length-1)/digest_length*digest_length];

        int i=0;

        try{
            message_digest.reset();
            while (i<48){
                if(i>0){
                    // Each round after the first hashes the previous digest, then the passphrase,
                    // then the salt.
                    message_digest.update(md_buf,i-digest_length,digest_length);
                }
                message_digest.update(passphrase);
                // The salt needs at least 8 bytes, and only the first 8 are used.
                message_digest.update(salt,0,8);
                message_digest.digest(md_buf,i,digest_length);
                i+=digest_length;
            }
            // Bytes 0–31 form the key and 32–47 the IV. These are copies, so clearing md_buf in
            // finally does not affect them.
            return new byte[][]{
                    Arrays.copyOfRange(md_buf, 0,32),Arrays.copyOfRange(md_buf, 32, 48)
            };
        }catch(DigestException err){
            throw new RuntimeException(err);
        }finally {
            Arrays.fill(md_buf, (byte) 0);
        }
    }


    // Output layout: "Salted__" + 8-byte salt + ciphertext, Base64-encoded.
    static public String encryptAes(String codePass, String data) {
        try{
            SecureRandom rnd = new SecureRandom();
            byte[]salt=new byte[8];
            rnd.nextBytes(salt);

            byte[] passphrase=codePass.getBytes(StandardCharsets.UTF_8);
            MessageDigest message_digest = MessageDigest.getInstance("MD5");
            byte[][]keyAndIv=deriveKeyAndIv(salt,passphrase,message_digest);
            SecretKeySpec keySpec=new SecretKeySpec(keyAndIv[0],"AES");
            IvParameterSpec ivSpec=new IvParameterSpec(keyAndIv[1]);
            byte[]plaintext=data.getBytes(StandardCharsets.UTF_8);

            // PKCS5 padding is PKCS7 on AES blocks. Any failure is rethrown as RuntimeException.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,keySpec,ivSpec);
            byte[]cipherText=cipher.doFinal(plaintext);

            byte[]openSSLPrefix="Salted__".getBytes(StandardCharsets.UTF_8);

            // 8-byte prefix + 8-byte salt + ciphertext. A 20-byte input pads to 32, giving 48
            // bytes and 64 Base64 characters. An empty input still gets one 16-byte padding block.
            byte[]saltedCipherText=new byte[openSSLPrefix.length+8+cipherText.length];

            System.arraycopy(openSSLPrefix,0,saltedCipherText,0,openSSLPrefix.length);
            System.arraycopy(salt,0,saltedCipherText,8,salt.length);
            System.arraycopy(cipherText,0,saltedCipherText,16,cipherText.length);
            String base64Out="";
            // Below Android O (API 26) java.util.Base64 is not used and the empty string is
            // returned.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                base64Out =Base64.getEncoder().encodeToString(saltedCipherText);
            }
            return base64Out;
        }catch (Exception er){
            throw new RuntimeException(er);
        }

    }

    /**
     * keyboardSdk, keyboardUtil and preferences are null until this runs. Most handlers check for
     * that.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        keyboardSdk = KeyboardSDK.Companion.sharedInstance(this);
        if (keyboardSdk!=null) {
            keyboardSdk.setupInActivity();
        }
        keyboardUtil=KeyboardUtil.Companion.sharedInstance(getApplicationContext());
        PermissionUtil.Companion.sharedInstance(getApplicationContext());
        // The return value is discarded. A missing native symbol throws here at creation rather
        // than on a later channel call.
        this.getBaseApi();
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

    }

    @Override
    public final void onNewIntent(@NonNull Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getNavigationScreen reads the newest "navigate_to_screen"
        // extra.
        setIntent(intent);
    }

    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (keyboardUtil != null) keyboardUtil.onWindowFocusChanged();
    }

    /**
     * Every result goes on to keyboardUtil, which answers requestEnable. Code 5000 is shared by
     * ThemeActivity and UserDictionaryToolActivity, and resultCode and data are ignored, so true
     * goes out even on cancel.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (keyboardUtil != null) keyboardUtil.onActivityResult(requestCode);
        if (requestCode == 5000) {
            if (pendingResult != null) {
                pendingResult.success(true);
            }
        }
    }
}
