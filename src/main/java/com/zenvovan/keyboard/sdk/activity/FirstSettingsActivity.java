/*
 * Hosts the first-settings fragment, adding it to the container once on a fresh start with a
 * cancelled default result, while back handling comes from the shared base Activity.
 */
package com.zenvovan.keyboard.sdk.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.app.Activity;
import com.zenvovan.keyboard.sdk.fragment.settings.FirstSettingsFragment;

@SuppressWarnings({"NullableProblems"})
public final class FirstSettingsActivity extends Activity {

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_first_settings);

    setResult(Activity.RESULT_CANCELED);
    // A restored state already carries the fragment, so returning here avoids a duplicate.
    if (savedInstanceState != null) return;

    Fragment fragment = FirstSettingsFragment.Companion.newInstance();
    FragmentManager fragmentManager = getSupportFragmentManager();

    FragmentTransaction transaction = fragmentManager.beginTransaction();
    // Tagging with the class name lets later code find this fragment through findFragmentByTag.
    transaction.add(R.id.container, fragment, fragment.getClass().getName());
    transaction.commit();
  }
}
