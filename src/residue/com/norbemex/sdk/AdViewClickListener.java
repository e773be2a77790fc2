/*
 * Routes a click on an ad view by the type code given at construction: 0 is an icon tap, 1 a
 * banner tap and 2 a text ad tap; any other code toggles the suggestion state.
 */
package com.norbemex.sdk;

import android.view.View;

public final class AdViewClickListener implements View.OnClickListener {
    public final int type;
    public final AdView adView;

    public AdViewClickListener(AdView adView, int type) {
        this.type = type;
        this.adView = adView;
    }

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                AdView.handleIconAdTap(adView, view);
                return;
            case 1:
                AdView.handleBannerAdTap(adView, view);
                return;
            case 2:
                AdView.handleTextAdTap(adView, view);
                return;
            default:
                AdView.toggleSuggestState(adView, view);
        }
    }
}
