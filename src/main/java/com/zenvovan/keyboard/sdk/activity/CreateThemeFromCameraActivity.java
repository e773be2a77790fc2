/*
 * Hosts the camera theme-creation fragment in its container, adding it only on a fresh start.
 */
package com.zenvovan.keyboard.sdk.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.zenvovan.keyboard.sdk.R;
import com.zenvovan.keyboard.sdk.fragment.theme.CreateThemeFromCameraFragment;

@SuppressWarnings({"NullableProblems"})
public final class CreateThemeFromCameraActivity extends CreateThemeActivity {

  // region life cycle

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_create_theme_from_camera);

    // The result starts as cancelled, so a caller sees cancellation unless a later setResult
    // replaces it.
    setResult(RESULT_CANCELED);
    // On recreation the fragment manager restores the earlier fragment, so adding again would
    // stack a second copy.
    if (savedInstanceState != null) return;

    Fragment fragment = CreateThemeFromCameraFragment.Companion.newInstance();
    getSupportFragmentManager().beginTransaction()
        .add(R.id.container, fragment, fragment.getClass().getName())
        .commit();
  }

  // endregion
}
