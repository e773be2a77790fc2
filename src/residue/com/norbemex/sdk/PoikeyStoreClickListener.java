/*
 * Each click passes a fixed store address, the stored target and the item position to
 * AdView.openMarketOrUrl; nothing else changes between clicks.
 */
package com.norbemex.sdk;

import android.view.View;

import poikey.PoikeyStoreTarget;

public final class PoikeyStoreClickListener implements View.OnClickListener {
    public final PoikeyStoreTarget target;
    public final int position;

    public PoikeyStoreClickListener(PoikeyStoreTarget target, int position) {
        this.target = target;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        AdView.openMarketOrUrl("https://play.google.com/store/apps/details?id=com.zenvovan.poikey", target, position, view);
    }
}
