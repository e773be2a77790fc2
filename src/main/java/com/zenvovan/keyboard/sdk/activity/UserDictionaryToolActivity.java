/*
 * Adds an up button to the inherited user dictionary tool screen and closes the screen when that
 * button is pressed.
 */
package com.zenvovan.keyboard.sdk.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;

@SuppressWarnings({"NullableProblems", "SpellCheckingInspection"})
public final class UserDictionaryToolActivity
    extends com.zenvovan.keyboard.sdk.mozc.userdictionary.UserDictionaryToolActivity {

  // region life cycle

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ActionBar supportActionBar = getSupportActionBar();
    // getSupportActionBar can return null, so the up arrow is set only when a bar exists.
    if (supportActionBar != null) {
      supportActionBar.setDisplayHomeAsUpEnabled(true);
    }
  }

  // endregion

  // region override functions

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    // The item still goes to the superclass after finish, so its handling runs as well.
    return super.onOptionsItemSelected(item);
  }

  // endregion
}
