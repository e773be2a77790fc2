/*
 * Owns the keyboard model and a caching keyboard factory for one MozcView, and rebuilds the
 * keyboard whenever the mode or the configuration changes. updateKeyboard is the single path for
 * this. It reads the default shared preferences for the current orientation and copies the layout,
 * input style and qwerty choice into the model. It then resizes the frame around the keyboard view
 * and asks the factory for a Keyboard that matches the model's specification at that size.
 * showLaunchAppDialog uses the view's text dialog, and the service to hide the keyboard.
 */
package com.zenvovan.keyboard.sdk.mozc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.mozc.keyboard.KeyboardFactory;
import com.zenvovan.keyboard.sdk.mozc.model.JapaneseSoftwareKeyboardModel;
import com.zenvovan.keyboard.sdk.mozc.preference.ClientSidePreference;

/**
 * Keeps the input view showing the keyboard the settings and the current mode ask for, and shows the
 * keyboard's dialogs.
 */
public class ViewManager {

  private final MozcBaseService service;
  private final MozcView mozcView;
  private final JapaneseSoftwareKeyboardModel keyboardModel = new JapaneseSoftwareKeyboardModel();
  private final KeyboardFactory keyboardFactory = new KeyboardFactory();

  public ViewManager(MozcBaseService service, MozcView mozcView) {
    this.service = service;
    this.mozcView = mozcView;
  }

  public MozcView getMozcView() {
    return mozcView;
  }

  public JapaneseSoftwareKeyboardModel getKeyboardModel() {
    return keyboardModel;
  }

  /**
   * Lays out the keys from the stored settings of the current orientation, sized by the keyboard
   * height ratio.
   */
  public void updateKeyboard() {
    Context context = mozcView.getContext();
    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    // Preferences are read again on every call, so a changed setting takes effect at the next mode
    // or configuration change.
    ClientSidePreference preference = new ClientSidePreference(sharedPreferences,
        context.getResources(), context.getResources().getConfiguration().orientation);
    keyboardModel.setKeyboardLayout(preference.getKeyboardLayout());
    keyboardModel.setInputStyle(preference.getInputStyle());
    keyboardModel.setQwertyLayoutForAlphabet(preference.isQwertyLayoutForAlphabet());
    // Width is the display's full pixel width, not the view's measured width.
    int width = context.getResources().getDisplayMetrics().widthPixels;
    // The frame dimension is scaled by the ratio as a percentage and rounded up; e.g. 250 px at
    // ratio 83 gives ceil(207.5) = 208.
    int height = (int) Math.ceil(context.getResources().getDimension(R.dimen.input_frame_height)
        * preference.getKeyboardHeightRatio() / 100.0);
    // The keyboard view's parent is resized, not the keyboard view, and the same height goes to
    // the factory so key bounds match the frame.
    ViewGroup.LayoutParams params = ((ViewGroup) mozcView.getKeyboardView().getParent())
        .getLayoutParams();
    params.height = height;
    ((ViewGroup) mozcView.getKeyboardView().getParent()).setLayoutParams(params);
    mozcView.getKeyboardView().setFlickSensitivity(preference.getFlickSensitivity());
    mozcView.getKeyboardView().setPopupEnabled(preference.isPopupFeedbackEnabled());
    // The factory returns the previous Keyboard when the specification and size have not changed.
    mozcView.getKeyboardView().setKeyboard(keyboardFactory.get(context.getResources(),
        keyboardModel.getKeyboardSpecification(), width, height));
  }

  public void setKeyboardMode(JapaneseSoftwareKeyboardModel.KeyboardMode mode) {
    // The model changes first so that updateKeyboard picks up the new specification.
    keyboardModel.setKeyboardMode(mode);
    updateKeyboard();
  }

  public void onConfigurationChanged(Configuration newConfig) {
    updateKeyboard();
  }

  /** Asks whether to open the app; OK starts its launcher activity and closes the keyboard. */
  public void showLaunchAppDialog() {
    Context context = mozcView.getContext();
    mozcView.showTextDialog(context.getString(R.string.ime_launch_app_text), () -> {
      Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
      // With no launcher activity for this package nothing happens; the dialog is already hidden
      // because OK hides it before running this action.
      if (intent == null) {
        return;
      }
      // Starting an activity from a context that is not an activity requires
      // FLAG_ACTIVITY_NEW_TASK.
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // The keyboard is hidden before the activity starts.
      service.requestHideSelf(0);
      context.startActivity(intent);
    }, true);
  }
}
