package com.zenvovan.keyboard.sdk.mozc;

import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.google.common.base.Optional;
import com.norbemex.sdk.AdManager;
import com.norbemex.sdk.AdViewListener;
import com.zenvovan.keyboard.sdk.KeyboardApplication;
import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.mozc.keyboard.KeyEventHandler;
import com.zenvovan.keyboard.sdk.mozc.keyboard.KeyboardActionListener;
import com.zenvovan.keyboard.sdk.mozc.model.JapaneseSoftwareKeyboardModel.KeyboardMode;
import com.zenvovan.keyboard.sdk.mozc.protobuf.ProtoCommands;
import com.zenvovan.keyboard.sdk.mozc.session.SessionExecutor;
import com.zenvovan.keyboard.sdk.mozc.session.SessionHandlerFactory;
import com.zenvovan.keyboard.sdk.mozc.view.Skin;

import java.io.File;
import java.util.List;

/**
 * The input method: the keys go to the conversion session, whose composition, candidates and
 * committed text go to the editor; committed words go to the ad bar, which also hears when the
 * keyboard shows and hides.
 */
public class MozcBaseService extends InputMethodService {

  /** How long a keyword animation stays up. */
  private static final long ANIMATION_DURATION_MILLIS = 3000;

  private SessionExecutor sessionExecutor;
  private PrimaryKeyCodeConverter primaryKeyCodeConverter;
  private ViewManager viewManager;
  private final Skin skin = Skin.getFallbackInstance();
  private final Handler handler = new Handler(Looper.getMainLooper());
  private boolean composing;

  @Override
  public void onCreate() {
    // The stamp panel's tabs need an AppCompat theme on the context the views are inflated with.
    setTheme(R.style.KeyboardTheme);
    super.onCreate();
    sessionExecutor = SessionExecutor.getInstanceInitializedIfNecessary(
        new SessionHandlerFactory(this), this);
    primaryKeyCodeConverter = new PrimaryKeyCodeConverter(this);
  }

  @Override
  public View onCreateInputView() {
    MozcView mozcView = (MozcView) getLayoutInflater().inflate(R.layout.mozc_view, null);
    viewManager = new ViewManager(this, mozcView);
    mozcView.getKeyboardView().setKeyEventHandler(new KeyEventHandler(Looper.getMainLooper(),
        new MozcKeyboardActionListener(), getResources().getInteger(R.integer.config_repeat_key_delay),
        getResources().getInteger(R.integer.config_repeat_key_interval),
        getResources().getInteger(R.integer.config_long_press_key_delay)));
    mozcView.getKeyboardView().setSkin(skin);
    mozcView.getCandidateView().setSkin(skin);
    mozcView.getCandidateView().setCandidateSelectListener(this::commitCandidate);
    mozcView.getAdView().setInternalAdViewListener(new AdBarListener());
    viewManager.updateKeyboard();
    return mozcView;
  }

  public ViewManager getViewManager() {
    return viewManager;
  }

  /** The skin the keyboard is drawn with. */
  public Skin getSkin() {
    return skin;
  }

  @Override
  public void onStartInputView(EditorInfo editorInfo, boolean restarting) {
    super.onStartInputView(editorInfo, restarting);
    composing = false;
    sessionExecutor.resetContext();
    if (viewManager == null) {
      return;
    }
    viewManager.getMozcView().getCandidateView().update(null);
    viewManager.getMozcView().getKeyboardView().setEditorInfo(editorInfo);
    viewManager.setKeyboardMode(KeyboardMode.KANA);
    // Typing in Google Play's search field shows the suggest ads for what is typed.
    AdView adView = viewManager.getMozcView().getAdView();
    if ("com.android.vending".equals(editorInfo.packageName)) {
      adView.startGooglePlayMode();
    } else if (adView.isGooglePlayMode()) {
      adView.finishGooglePlayMode();
    }
  }

  @Override
  public void onWindowShown() {
    super.onWindowShown();
    if (viewManager != null) {
      AdView adView = viewManager.getMozcView().getAdView();
      adView.onAdViewShown(this, KeyboardApplication.Companion.isPoiKey());
      if (KeyboardApplication.Companion.isPoiKey()) {
        adView.poikeyKeyboardStartup();
      }
    }
  }

  @Override
  public void onWindowHidden() {
    if (viewManager != null) {
      viewManager.getMozcView().getAdView().onAdViewHide();
      viewManager.getMozcView().findViewById(R.id.text_dialog).setVisibility(View.GONE);
    }
    super.onWindowHidden();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (viewManager != null) {
      viewManager.onConfigurationChanged(newConfig);
    }
  }

  /**
   * The window is the whole screen, transparent above the keyboard frame; the app's content is laid
   * out above the frame, and only the frame takes touches.
   */
  @Override
  public void onComputeInsets(Insets outInsets) {
    if (viewManager == null) {
      super.onComputeInsets(outInsets);
      return;
    }
    MozcView mozcView = viewManager.getMozcView();
    int top = mozcView.getHeight() - mozcView.getKeyboardFrame().getHeight();
    outInsets.contentTopInsets = top;
    outInsets.visibleTopInsets = top;
    outInsets.touchableInsets = Insets.TOUCHABLE_INSETS_REGION;
    outInsets.touchableRegion.set(0, top, mozcView.getWidth(), mozcView.getHeight());
  }

  /** The id of the app's string resource of that name; 0 when there is none. */
  public int getStringId(String name) {
    return getResources().getIdentifier(name, "string", getPackageName());
  }

  public void showTextDialog(String text) {
    if (viewManager != null) {
      viewManager.getMozcView().showTextDialog(text, null, false);
    }
  }

  /** Commits the composition, if any, then runs the callback. */
  public void submitCurrentInput(Runnable callback) {
    sessionExecutor.submit((command, triggeringKeyEvent) -> {
      renderOutput(command);
      callback.run();
    });
  }

  /** The symbol key of the keyboard; the keyboard has no symbol view of its own. */
  protected void onSymbolKey() {
  }

  /** Shows the view over the keys; the keyboard has no animation layer of its own. */
  public <V extends View> void setAnimationView(V view) {
  }

  public void finishAnimation() {
  }

  private void renderOutput(Optional<ProtoCommands.Command> command) {
    InputConnection inputConnection = getCurrentInputConnection();
    if (!command.isPresent() || command.get().getOutput() == null || inputConnection == null) {
      return;
    }
    ProtoCommands.Output output = command.get().getOutput();
    StringBuilder preedit = new StringBuilder();
    if (output.getPreedit() != null) {
      for (int i = 0; i < output.getPreedit().getSegmentCount(); ++i) {
        preedit.append(output.getPreedit().getSegment(i).getValue());
      }
    }
    if (output.getResult() != null) {
      inputConnection.commitText(output.getResult().getValue(), 1);
      onWordCommitted(output.getResult().getValue());
    }
    if (preedit.length() > 0 || (composing && output.getResult() == null)) {
      inputConnection.setComposingText(preedit, 1);
    }
    composing = preedit.length() > 0;
    if (viewManager != null) {
      viewManager.getMozcView().getCandidateView().update(command.get());
      AdView adView = viewManager.getMozcView().getAdView();
      if (adView.isGooglePlayMode()) {
        adView.setComposingText(preedit.toString());
      }
    }
  }

  private void commitCandidate(String candidate) {
    InputConnection inputConnection = getCurrentInputConnection();
    if (inputConnection == null) {
      return;
    }
    inputConnection.commitText(candidate, 1);
    sessionExecutor.resetContext();
    composing = false;
    viewManager.getMozcView().getCandidateView().update(null);
    onWordCommitted(candidate);
  }

  /** A committed word: keyword ads for it, and its keyword animation when animations are on. */
  private void onWordCommitted(String word) {
    if (viewManager == null || word.isEmpty()) {
      return;
    }
    AdView adView = viewManager.getMozcView().getAdView();
    adView.commitWord(word);
    if (!AdManager.INSTANCE.getAnimationEnable()) {
      return;
    }
    adView.getAnimation(word, animation -> {
      if (animation == null || animation.getImageUrls().length == 0) {
        return;
      }
      // Preset images are downloaded into the files directory under their last path segment.
      String url = animation.getImageUrls()[0];
      ImageView imageView = new ImageView(this);
      File file = new File(getFilesDir(), String.valueOf(Uri.parse(url).getLastPathSegment()));
      Glide.with(this).load(file.exists() ? file : url).into(imageView);
      setAnimationView(imageView);
      handler.postDelayed(this::finishAnimation, ANIMATION_DURATION_MILLIS);
    });
  }

  private final class MozcKeyboardActionListener implements KeyboardActionListener {

    @Override
    public void onKey(int primaryCode, List<ProtoCommands.Input.TouchEvent> touchEventList) {
      InputConnection inputConnection = getCurrentInputConnection();
      if (primaryCode == getResources().getInteger(R.integer.key_symbol_punctuation)) {
        onSymbolKey();
        return;
      }
      if (primaryCode == getResources().getInteger(R.integer.key_chartype_to_abc)) {
        viewManager.setKeyboardMode(viewManager.getKeyboardModel().getKeyboardMode() == KeyboardMode.KANA
            ? KeyboardMode.ALPHABET : KeyboardMode.KANA);
        return;
      }
      if (primaryCode == getResources().getInteger(R.integer.key_chartype_to_kana)) {
        viewManager.setKeyboardMode(KeyboardMode.KANA);
        return;
      }
      if (primaryCode == getResources().getInteger(R.integer.key_capslock)
          || primaryCode == getResources().getInteger(R.integer.key_alt)) {
        return;
      }
      KeycodeConverter.KeyEventInterface keyEvent =
          primaryKeyCodeConverter.getPrimaryCodeKeyEvent(primaryCode);
      int keyCode = ((PrimaryKeyCodeConverter.PrimaryCodeKeyEvent) keyEvent).getKeyCode();
      Optional<ProtoCommands.KeyEvent> mozcKeyEvent =
          primaryKeyCodeConverter.createMozcKeyEvent(primaryCode, touchEventList);
      // With nothing composed, the editor gets the cursor, delete and enter keys, and a space.
      if (!composing && (keyCode != KeyEvent.KEYCODE_UNKNOWN || primaryCode == ' ')) {
        if (inputConnection == null) {
          return;
        }
        if (keyCode == KeyEvent.KEYCODE_ENTER) {
          sendKeyChar('\n');
        } else if (keyCode != KeyEvent.KEYCODE_UNKNOWN) {
          sendDownUpKeyEvents(keyCode);
        } else {
          inputConnection.commitText(" ", 1);
        }
        return;
      }
      if (!mozcKeyEvent.isPresent()) {
        return;
      }
      sessionExecutor.sendKey(mozcKeyEvent.get(), keyEvent, touchEventList,
          (command, triggeringKeyEvent) -> renderOutput(command));
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onCancel() {
    }
  }

  /** Answers the ad bar: the tapped suggest word is searched, the points modals are shown. */
  private final class AdBarListener implements AdViewListener {

    @Override
    public void onAdLoaded(String text, String adType) {
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
    }

    @Override
    public void onAdViewHeightChanged(int height) {
    }

    @Override
    public void onClickSuggestWord(String text) {
      InputConnection inputConnection = getCurrentInputConnection();
      if (inputConnection != null) {
        viewManager.getMozcView().getAdView().searchWithSuggestWord(inputConnection, text);
      }
    }

    @Override
    public void showPoikeyModal(String icon, String text) {
      viewManager.getMozcView().showImageDialog(icon);
    }

    @Override
    public void showPoikeyErrorModal(String message) {
      showTextDialog(message);
    }

    @Override
    public void showPoikeyGachaAnimation(String variationName, String stickerName,
                                         String stickerImgUrl) {
    }

    @Override
    public void onAdLeftApplication() {
      requestHideSelf(0);
    }
  }
}
