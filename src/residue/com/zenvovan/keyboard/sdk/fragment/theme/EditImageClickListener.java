/*
 * Click listener for the image-editing screen that routes a view click to the fragment's cancel
 * action or its decide action.
 */
package com.zenvovan.keyboard.sdk.fragment.theme;

import android.view.View;

public final class EditImageClickListener implements View.OnClickListener {
    public final int type;
    public final EditImageFragment fragment;

    public EditImageClickListener(EditImageFragment editImageFragment, int type) {
        this.type = type;
        this.fragment = editImageFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Type 0 means cancel, and any other value, not just 1, runs the decide action. The
        // clicked view is not passed on.
        switch (this.type) {
            case 0:
                EditImageFragment.onCancelClicked(this.fragment);
                return;
            default:
                EditImageFragment.onDecideClicked(this.fragment);
                return;
        }
    }
}
