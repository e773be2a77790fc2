/*
 * Routes a click to one of two static handlers on TutorialActivateKeyboardFragment, chosen by the
 * action code set at construction. Action 0 calls callShowInputPickerClick, and any other value,
 * including negative ones, calls callTransferClick. Both handlers receive the stored fragment and
 * the clicked view.
 */
package com.zenvovan.keyboard.sdk.fragment.tutorial;

import android.view.View;

public final class ActivateKeyboardActionClickListener implements View.OnClickListener {
    public final int action;
    public final TutorialActivateKeyboardFragment fragment;

    public ActivateKeyboardActionClickListener(TutorialActivateKeyboardFragment tutorialActivateKeyboardFragment, int action) {
        this.action = action;
        this.fragment = tutorialActivateKeyboardFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                TutorialActivateKeyboardFragment.callShowInputPickerClick(this.fragment, view);
                return;
            default:
                TutorialActivateKeyboardFragment.callTransferClick(this.fragment, view);
                return;
        }
    }
}
