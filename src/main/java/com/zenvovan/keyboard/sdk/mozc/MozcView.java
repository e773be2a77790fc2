/*
 * Hosts the IME window's child views, found by id in the layout this view holds, plus one dialog
 * overlay shared by text and image messages. showTextDialog resets the dialog on every call: it
 * hides the image, sets the text, rewires both buttons and then makes the dialog visible.
 * showImageDialog takes that same path with empty text and no action, then reveals the image and
 * loads it with Glide. The buttons only hide the overlay, so it stays in the tree and is reused by
 * the next call.
 */
package com.zenvovan.keyboard.sdk.mozc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.mozc.keyboard.KeyboardView;

/**
 * The input view: the whole IME window, transparent above the keyboard frame (the ad bar, the
 * candidates and the keys) at its bottom. It also holds the keyboard's text dialog.
 */
public class MozcView extends FrameLayout {

  public MozcView(Context context) {
    super(context);
  }

  public MozcView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Each getter looks the child up by id on every call and returns null when the layout has no
   * view with that id.
   */
  public View getKeyboardFrame() {
    return findViewById(R.id.keyboard_frame);
  }

  public KeyboardView getKeyboardView() {
    return findViewById(R.id.keyboard_view);
  }

  public CandidateView getCandidateView() {
    return findViewById(R.id.candidate_view);
  }

  public AdView getAdView() {
    return findViewById(R.id.ad_view);
  }

  /**
   * Shows the text over the keys with an OK button, which closes the dialog and then runs okAction
   * when there is one; with a cancel button too when the action can be declined.
   */
  public void showTextDialog(String text, Runnable okAction, boolean cancelable) {
    View dialog = findViewById(R.id.text_dialog);
    // Hidden here so that a text dialog never keeps the image from an earlier image dialog;
    // showImageDialog shows it again after this returns.
    findViewById(R.id.text_dialog_image).setVisibility(GONE);
    ((TextView) findViewById(R.id.text_dialog_text)).setText(text);
    View cancelButton = findViewById(R.id.text_dialog_cancel_button);
    cancelButton.setVisibility(cancelable ? VISIBLE : GONE);
    // setOnClickListener replaces the previous listener, so a dialog shown again runs only the
    // newest okAction.
    cancelButton.setOnClickListener(v -> dialog.setVisibility(GONE));
    findViewById(R.id.text_dialog_ok_button).setOnClickListener(v -> {
      dialog.setVisibility(GONE);
      if (okAction != null) {
        okAction.run();
      }
    });
    dialog.setVisibility(VISIBLE);
  }

  /** Shows the image at the URL in the dialog, with an OK button. */
  public void showImageDialog(String imageUrl) {
    showTextDialog("", null, false);
    ImageView imageView = findViewById(R.id.text_dialog_image);
    imageView.setVisibility(VISIBLE);
    Glide.with(imageView).load(imageUrl).into(imageView);
  }
}
