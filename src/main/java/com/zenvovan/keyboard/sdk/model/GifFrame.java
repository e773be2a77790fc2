/*
 * Pairs one decoded GIF bitmap with its display delay. Gif.draw returns that delay to its caller.
 */
package com.zenvovan.keyboard.sdk.model;

import android.graphics.Bitmap;

public final class GifFrame {

    private final Bitmap bitmap;
    private final int delay;

    public GifFrame(Bitmap bitmap, int delay) {
        this.bitmap = bitmap;
        this.delay = delay;
    }

    public final Bitmap getBitmap() {
        return this.bitmap;
    }

    public final int getDelay() {
        return this.delay;
    }

    @Override
    public String toString() {
        // Needs a non-null bitmap to read its dimensions.
        return "GifFrame[delay:" + this.delay + ", size:" + this.bitmap.getWidth() + "x" + this.bitmap.getHeight() + ']';
    }
}
