/*
 * Makes a rounded-corner copy of a bitmap off the main thread. createRoundRectBitmap takes a
 * main-looper handler and starts a thread running BitmapTaskRunnable, which calls roundRectWorker.
 * The worker posts a BitmapCallbackRunnable to that handler, so the callback runs on the main
 * thread. The public static run methods let the package's runnables reach the private helpers.
 */
package com.norbemex.sdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

public final class BitmapUtil {
    public static final BitmapUtil INSTANCE = new BitmapUtil();

    private BitmapUtil() {}

    public interface CreateBitmapCallback {
        void onCreateBitmap(Bitmap bitmap);
    }

    /**
     * Returns at once and starts a new thread on each call; callback may be null.
     */
    public final void createRoundRectBitmap(Bitmap bitmap, float radius, CreateBitmapCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Thread newThread = new Thread(new BitmapTaskRunnable(bitmap, radius, handler, callback));
        newThread.start();
    }

    // entry points used by the runnables of this package

    public static void runDeliverOriginalBitmap(CreateBitmapCallback callback, Bitmap bitmap) {
        deliverOriginalBitmap(callback, bitmap);
    }

    public static void runDeliverRoundedBitmap(CreateBitmapCallback callback, Bitmap bitmap) {
        deliverRoundedBitmap(callback, bitmap);
    }

    public static void runRoundRectWorker(Bitmap bitmap, float radius, Handler handler, CreateBitmapCallback callback) {
        roundRectWorker(bitmap, radius, handler, callback);
    }

    // private

    // Masks the bitmap with a rounded rectangle and hands the result to the handler's thread;
    // on failure the original bitmap is handed over instead.
    private static final void roundRectWorker(Bitmap bitmap, float radius, Handler handler, CreateBitmapCallback callback) {
        try {
            Bitmap newBitmap;
            // A same-size ARGB_8888 bitmap has an alpha channel, so the cut-off corners can stay
            // transparent.
            newBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setColor(Color.parseColor("#FFFFFFFF"));
            paint.setStyle(Paint.Style.FILL);
            RectF rectF = new RectF(0f, 0f, newBitmap.getWidth(), newBitmap.getHeight());
            // The opaque white rounded rectangle is the mask. SRC_IN below keeps source pixels
            // only where the mask is drawn, so corners outside it stay transparent.
            canvas.drawRoundRect(rectF, radius, radius, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, 0f, 0f, paint);
            // The input is recycled only on this path, so after a rounded result the caller must
            // not use the original.
            bitmap.recycle();

            handler.post(new BitmapCallbackRunnable(callback, newBitmap, 0));
        } catch (Exception e) {
            // On failure the input bitmap is delivered unchanged, with mode 1.
            handler.post(new BitmapCallbackRunnable(callback, bitmap, 1));
        }
    }

    private static final void deliverRoundedBitmap(CreateBitmapCallback callback, Bitmap newBitmap) {
        if (callback != null) {
            callback.onCreateBitmap(newBitmap);
        }
    }

    private static final void deliverOriginalBitmap(CreateBitmapCallback callback, Bitmap bitmap) {
        if (callback != null) {
            callback.onCreateBitmap(bitmap);
        }
    }
}
