package com.zenvovan.keyboard.sdk.fragment.settings;

import android.view.View;

import com.zenvovan.keyboard.sdk.fragment.theme.CreateThemeFromCameraFragment;
import com.zenvovan.keyboard.sdk.fragment.theme.CustomizeThemeFragment;
import com.zenvovan.keyboard.sdk.fragment.tutorial.TutorialEnableKeyboardOverlayView;
import com.zenvovan.keyboard.sdk.fragment.tutorial.TutorialOptInFragment;
import com.zenvovan.keyboard.sdk.keyboard.stamp.StampListView;
import com.zenvovan.keyboard.sdk.keyboard.stamp.StampView;

/**
 * One listener class serves several screens. kind picks both the handler and the type that target
 * is cast to, so a mismatched pair throws ClassCastException on click. Any kind outside 1 to 5 is
 * treated as a StampView.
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
            case 1:
                CreateThemeFromCameraFragment.onShutterButtonClick((CreateThemeFromCameraFragment) target, v);
                return;
            case 2:
                CustomizeThemeFragment.forwardCreateClick((CustomizeThemeFragment) target, v);
                return;
            case 3:
                TutorialEnableKeyboardOverlayView.onCloseButtonClick((TutorialEnableKeyboardOverlayView) target, v);
                return;
            case 4:
                TutorialOptInFragment.onAgreeButtonClick((TutorialOptInFragment) target, v);
                return;
            case 5:
                StampListView.dispatchReloadClick(((StampListView) target), v);
                return;
            default:
                StampView.hideFromView((StampView) target, v);
                return;
        }
    }
}
