package com.zenvovan.keyboard.sdk.fragment.settings;

import android.view.View;

import com.zenvovan.keyboard.sdk.fragment.tutorial.TutorialEnableKeyboardOverlayView;
import com.zenvovan.keyboard.sdk.fragment.tutorial.TutorialOptInFragment;

/**
 * One listener class serves several screens. kind picks both the handler and the type that target
 * is cast to, so a mismatched pair throws ClassCastException on click. Any other kind does nothing.
 */
public final class DispatchClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public DispatchClickListener(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(final View v) {
        switch (kind) {
            case 3:
                TutorialEnableKeyboardOverlayView.onCloseButtonClick((TutorialEnableKeyboardOverlayView) target, v);
                return;
            case 4:
                TutorialOptInFragment.onAgreeButtonClick((TutorialOptInFragment) target, v);
                return;
        }
    }
}
