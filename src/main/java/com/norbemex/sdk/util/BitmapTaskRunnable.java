/*
 * Thread body started by BitmapUtil.createRoundRectBitmap; run forwards the stored bitmap, radius,
 * handler and callback to runRoundRectWorker, which does the drawing on this thread and posts the
 * result through the handler.
 */
package com.norbemex.sdk.util;

import android.graphics.Bitmap;
import android.os.Handler;


/**
 * Rounds a bitmap (mode 0), the only job its constructor sets up.
 */
public final class BitmapTaskRunnable implements Runnable {
    public final int mode;
    public final Bitmap bitmap;
    /**
     * Used as both the x and the y corner radius.
     */
    public final float radius;
    public final Handler handler;
    public final BitmapUtil.CreateBitmapCallback callback;

    public BitmapTaskRunnable(Bitmap bitmap, float radius, Handler handler, BitmapUtil.CreateBitmapCallback callback) {
        this.mode = 0;
        this.bitmap = bitmap;
        this.radius = radius;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                BitmapUtil.runRoundRectWorker(bitmap, radius, handler, callback);
                return;
            default:
                return;
        }
    }
}
