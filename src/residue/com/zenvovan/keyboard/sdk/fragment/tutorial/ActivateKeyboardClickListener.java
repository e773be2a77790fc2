/*
 * Stateless click listener that passes only the clicked view to
 * TutorialActivateKeyboardFragment.callNoOpClick.
 */
package com.zenvovan.keyboard.sdk.fragment.tutorial;

import android.view.View;

public final class ActivateKeyboardClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View view) {
        TutorialActivateKeyboardFragment.callNoOpClick(view);
    }
}
