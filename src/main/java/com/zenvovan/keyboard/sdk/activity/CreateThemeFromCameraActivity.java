package com.zenvovan.keyboard.sdk.activity;

import android.os.Bundle;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.fragment.theme.CreateThemeFromCameraFragment;

@SuppressWarnings({"NullableProblems"})
public final class CreateThemeFromCameraActivity extends CreateThemeActivity {

  // region life cycle

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_create_theme_from_camera);

    // The canceled result is set first, so leaving before any later setResult reports cancel to
    // the caller.
    setResult(RESULT_CANCELED);

    Fragment fragment = CreateThemeFromCameraFragment.Companion.newInstance();
    FragmentManager fragmentManager = getSupportFragmentManager();

    BackStackRecord transaction = new BackStackRecord(fragmentManager);
    // The class name is used as the tag, so the fragment can be found again with
    // findFragmentByTag.
    transaction.e(fragment, R.id.container, fragment.getClass().getName());
    transaction.g();
  }

  // endregion
}
