/*
 * Hosts the tutorial flow: on a fresh start it picks the opt-in fragment when a terms-of-use URL
 * arrives in the intent, otherwise the keyboard-activation fragment, and commits that choice in
 * one transaction. Window focus changes are then forwarded to the activation fragment when it is
 * present.
 */
package com.zenvovan.keyboard.sdk.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.common.base.Strings;
import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.app.Activity;
import com.zenvovan.keyboard.sdk.fragment.tutorial.TutorialActivateKeyboardFragment;
import com.zenvovan.keyboard.sdk.fragment.tutorial.TutorialOptInFragment;

@SuppressWarnings({"NullableProblems"})
public final class TutorialActivity extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_tutorial);

    setResult(Activity.RESULT_CANCELED);
    if (savedInstanceState != null) return;

    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    String termOfUseUrl = getIntent().getStringExtra("term_of_use_url");
    String privacyPolicyUrl = getIntent().getStringExtra("privacy_policy_url");
    // Only the terms URL decides the path, and the privacy policy URL is passed on even when it is
    // null; for example an intent with only privacy_policy_url set still shows the activation
    // fragment.
    if (Strings.isNullOrEmpty(termOfUseUrl)) {
      Fragment fragment =
          TutorialActivateKeyboardFragment.Companion.newInstance();
      transaction.add(R.id.container, fragment, fragment.getClass().getName());
    } else {
      Fragment fragment =
          TutorialOptInFragment.Companion.newInstance(termOfUseUrl, privacyPolicyUrl);
      transaction.add(R.id.container, fragment, fragment.getClass().getName());
    }
    transaction.commit();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    FragmentManager fragmentManager = getSupportFragmentManager();
    // The tag searched is the class name passed to add when the fragment was placed, so this finds
    // it only on the activation path.
    Fragment fragment =
        fragmentManager.findFragmentByTag(TutorialActivateKeyboardFragment.class.getName());
    // The instanceof check also fails on null, so no call is made while no activation fragment
    // exists.
    if (fragment instanceof TutorialActivateKeyboardFragment) {
      ((TutorialActivateKeyboardFragment) fragment).onWindowFocusChanged();
    }
  }
}
