package com.zenvovan.keyboard.sdk.fragment.tutorial;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * Holds the fragment and views so a click passes them, a fixed store URL and the clicked view to
 * openPromotionUrl.
 */
public final class OptInFragmentClickListener implements View.OnClickListener {
    public final ImageButton imageButton;
    public final ImageView imageView;
    public final TutorialOptInFragment iptinfragment;
    public final View view;

    public OptInFragmentClickListener(TutorialOptInFragment tutorialOptInFragment, ImageView imageView2, View view2, ImageButton imageButton2) {
        this.iptinfragment = tutorialOptInFragment;
        this.imageView = imageView2;
        this.view = view2;
        this.imageButton = imageButton2;
    }

    @Override
    public final void onClick(View view2) {
        TutorialOptInFragment.openPromotionUrl("https://play.google.com/store/apps/details?id=com.zenvovan.poikey", this.iptinfragment, this.imageView, this.view, this.imageButton, view2);
    }
}
