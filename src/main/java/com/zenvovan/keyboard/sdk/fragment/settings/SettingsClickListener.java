package com.zenvovan.keyboard.sdk.fragment.settings;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zenvovan.keyboard.sdk.fragment.tutorial.TutorialOptInFragment;

/**
 * Every kind expects an ImageView target and an ImageButton primary view. Wrong types fail the
 * cast on click.
 */
public final class SettingsClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final View primaryView;
    public final View secondaryView;

    public SettingsClickListener(final int kind, final View primaryView, final View secondaryView, final Object target) {
        this.kind = kind;
        this.target = target;
        this.primaryView = primaryView;
        this.secondaryView = secondaryView;
    }

    @Override
    public final void onClick(final View v) {
        TutorialOptInFragment.hidePromotionViews((ImageView) target, (ImageButton) primaryView, secondaryView, v);
    }
}
