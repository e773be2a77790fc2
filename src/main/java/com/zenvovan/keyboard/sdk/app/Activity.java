/*
 * Base activity that sends the back key to the top fragment when that fragment extends the app's
 * own Fragment, and uses the platform back action otherwise; it also enables the action bar home
 * and up buttons at creation. The top fragment is taken from the last back stack entry, or, with
 * an empty back stack, from the last fragment the manager holds.
 */
package com.zenvovan.keyboard.sdk.app;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import java.util.List;

@SuppressWarnings({"unused", "NullableProblems"})
public class Activity extends AppCompatActivity {

  // region override functions

  @Override public void onBackPressed() {
    FragmentManager fragmentManager = getSupportFragmentManager();

    int entryCount = fragmentManager.getBackStackEntryCount();
    if (entryCount > 0) {
      // look up the top back stack entry
      int index = entryCount - 1;
      FragmentManager.BackStackEntry backStackEntry = fragmentManager.getBackStackEntryAt(index);
      androidx.fragment.app.Fragment target = null;
      // An entry with an empty name is looked up by its id, otherwise by its name as a tag.
      if (TextUtils.isEmpty(backStackEntry.getName())) {
        target = fragmentManager.findFragmentById(backStackEntry.getId());
      } else {
        target = fragmentManager.findFragmentByTag(backStackEntry.getName());
      }
      // A missing fragment, or one not derived from the app Fragment, gets the default back
      // action; otherwise that fragment's onBackPressed decides and super is not called.
      if (target == null) {
        super.onBackPressed();
      } else {
        if (target instanceof Fragment) {
          ((Fragment) target).onBackPressed();
        } else {
          super.onBackPressed();
        }
      }
    } else {
      List<androidx.fragment.app.Fragment> fragments = fragmentManager.getFragments();
      // With no fragments there is nothing to delegate to, so the default back action runs.
      if (fragments.isEmpty()) {
        super.onBackPressed();
      } else {
        androidx.fragment.app.Fragment target = fragments.get(fragments.size() - 1);
        if (target instanceof Fragment) {
          ((Fragment) target).onBackPressed();
        } else {
          super.onBackPressed();
        }
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The outer check and both later lookups guard against a null bar before the home button and
    // up arrow are enabled.
    if (getSupportActionBar() != null) {
      ActionBar supportActionBar = getSupportActionBar();
      if (supportActionBar != null) {
        supportActionBar.setHomeButtonEnabled(true);
      }
      supportActionBar = getSupportActionBar();
      if (supportActionBar != null) {
        supportActionBar.setDisplayHomeAsUpEnabled(true);
      }
    }
  }

  // endregion
}
