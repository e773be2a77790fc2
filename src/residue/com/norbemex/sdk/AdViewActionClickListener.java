/*
 * Click listener for ad view actions that picks one of two handlers by the constructor used: the
 * startup-response constructor sets kind 0 and routes taps to the keyboard-startup dispatcher, and
 * the string constructor sets kind 1 and routes taps to openWallOrClick.
 */
package com.norbemex.sdk;

import android.view.View;

import com.norbemex.sdk.net.KeyboardStartupRes;

public final class AdViewActionClickListener implements View.OnClickListener {
    public final int kind;
    public final AdView adView;
    public final Object payload;
    public final String label;

    public AdViewActionClickListener(KeyboardStartupRes res, AdView adView, String label) {
        kind = 0;
        this.payload = res;
        this.adView = adView;
        this.label = label;
    }

    public AdViewActionClickListener(String label, String payload, AdView adView) {
        kind = 1;
        this.label = label;
        this.payload = payload;
        this.adView = adView;
    }

    @Override
    public final void onClick(View view) {
        // The casts hold because each constructor pairs its kind with its payload type.
        switch (kind) {
            case 0:
                AdView$poikeyKeyboardStartup$1.dispatchKeyboardStartup((KeyboardStartupRes)payload, adView, label, view);
                return;
            default:
                AdView.openWallOrClick(label, (String)payload, adView, view);
        }
    }

}
