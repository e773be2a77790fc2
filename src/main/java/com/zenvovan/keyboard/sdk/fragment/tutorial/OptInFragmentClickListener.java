package com.zenvovan.keyboard.sdk.fragment.tutorial;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * Holds the fragment and views so a click passes them, a fixed store URL and the clicked view to
 * openPromotionUrl.
 */
public final class OptInFragmentClickListener implements View.OnClickListener {
    public final ImageButton closeButton;
    public final ImageView promoImageView;
    public final TutorialOptInFragment fragment;
    public final View foregroundView;

    public OptInFragmentClickListener(TutorialOptInFragment fragment, ImageView promoImageView, View foregroundView, ImageButton closeButton) {
        this.fragment = fragment;
        this.promoImageView = promoImageView;
        this.foregroundView = foregroundView;
        this.closeButton = closeButton;
    }

    @Override
    public final void onClick(View view) {
        TutorialOptInFragment.openPromotionUrl("https://play.google.com/store/apps/details?id=com.zenvovan.poikey", this.fragment, this.promoImageView, this.foregroundView, this.closeButton, view);
    }
}
