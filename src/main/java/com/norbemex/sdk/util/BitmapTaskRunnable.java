package com.norbemex.sdk.util;

import android.graphics.Bitmap;
import android.os.Handler;


/**
 * Rounds a bitmap (mode 0), the only job its constructor sets up.
 */
public final class BitmapTaskRunnable implements Runnable {
    public final int mode;
    public final Object first;
    public final float radius;
    public final Object second;
    public final Object third;

    public BitmapTaskRunnable(Bitmap bitmap, float radius, Handler handler, BitmapUtil.CreateBitmapCallback callback) {
        this.mode = 0;
        this.first = bitmap;
        this.radius = radius;
        this.second = handler;
        this.third = callback;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        float radius = this.radius;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (mode) {
            case 0:
                BitmapUtil.runRoundRectWorker((Bitmap) first, radius, (Handler) second, (BitmapUtil.CreateBitmapCallback) third);
                return;
            default:
                return;
        }
    }
}
