/*
 * On click, hands the three stored views and the clicked view to
 * TutorialOptInFragment.hidePromotionViews, which hides the promotion views.
 */
package com.zenvovan.keyboard.sdk.fragment.settings;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zenvovan.keyboard.sdk.fragment.tutorial.TutorialOptInFragment;

/**
 * Every kind expects an ImageView promoImageView and an ImageButton closeButton. Wrong types fail
 * the cast on click.
 */
public final class SettingsClickListener implements View.OnClickListener {
    public final int kind;
    public final Object promoImageView;
    public final View closeButton;
    public final View foregroundView;

    /**
     * The parameters come in the order kind, closeButton, foregroundView, promoImageView, which
     * differs from the field order. Callers must pass the close button second and the promo image
     * last.
     */
    public SettingsClickListener(final int kind, final View closeButton, final View foregroundView, final Object promoImageView) {
        this.kind = kind;
        this.promoImageView = promoImageView;
        this.closeButton = closeButton;
        this.foregroundView = foregroundView;
    }

    @Override
    public final void onClick(final View v) {
        TutorialOptInFragment.hidePromotionViews((ImageView) promoImageView, (ImageButton) closeButton, foregroundView, v);
    }
}
