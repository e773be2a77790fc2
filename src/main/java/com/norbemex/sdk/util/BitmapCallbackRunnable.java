/*
 * Runnable posted to a handler to hand a bitmap to a callback: mode 0 goes through
 * runDeliverRoundedBitmap and any other mode through runDeliverOriginalBitmap, and both skip a
 * null callback.
 */
package com.norbemex.sdk.util;

import android.graphics.Bitmap;

public final class BitmapCallbackRunnable implements Runnable {
    public final int mode;
    public final BitmapUtil.CreateBitmapCallback callback;
    public final Bitmap bitmap;

    public BitmapCallbackRunnable(BitmapUtil.CreateBitmapCallback callback, Bitmap newBitmap, int mode) {
        this.mode = mode;
        this.callback = callback;
        this.bitmap = newBitmap;
    }

    @Override
    public final void run() {
        // roundRectWorker posts mode 0 with the new bitmap on success and mode 1 with the input
        // bitmap on failure.
        switch (mode) {
            case 0:
                BitmapUtil.runDeliverRoundedBitmap(callback, bitmap);
                return;
            default:
                BitmapUtil.runDeliverOriginalBitmap(callback, bitmap);
                return;
        }
    }
}
