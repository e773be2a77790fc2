/*
 * Keeps encoded image bytes and derives from them, on demand, a cached Bitmap, a Gif wrapper and a
 * format. getSize adds the byte length to the memory of whatever has been derived.
 */
package com.zenvovan.keyboard.sdk.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenvovan.keyboard.sdk.util.ImageFormat;

public final class ImageData {

    private Bitmap bitmap;
    private final byte[] data;
    private Gif gif;

    public ImageData(byte[] data) {
        this.data = data;
    }

    public final Bitmap getBitmap() {
        if (this.data == null) {
            return null;
        }
        if (this.bitmap == null) {
            // Decoded once and cached. A later decode is skipped unless setBitmap replaces the
            // cached value.
            this.bitmap = BitmapFactory.decodeByteArray(this.data, 0, this.data.length);
        }
        return this.bitmap;
    }

    public final byte[] getData() {
        return this.data;
    }

    public final ImageFormat getFormat() {
        return ImageFormat.Companion.getFormat(this.data);
    }

    public final Gif getGif() {
        if (this.data == null) {
            return null;
        }
        if (this.gif == null) {
            // The Gif wrapper is created but not loaded, so its frames are decoded only after
            // Gif.load runs.
            this.gif = new Gif(this.data);
        }
        return this.gif;
    }

    public final int getSize() {
        int size = 0;
        if (this.data != null) {
            size = 0 + this.data.length;
        }
        // Calling getSize forces a bitmap decode and Gif creation. For example, 1000 bytes of data
        // and a bitmap with 400 row bytes, with the Gif not loaded, give 1400.
        if (getBitmap() != null) {
            size += getBitmap().getRowBytes();
        }
        return getGif() != null ? size + getGif().getSize() : size;
    }

    public final Bitmap getSmallSizeBitmap() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        // Decodes at half width and half height with a 16-bit pixel config. The result is not
        // cached, and data must be non-null.
        options.inSampleSize = 2;
        return BitmapFactory.decodeByteArray(this.data, 0, this.data.length, options);
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final void setGif(Gif gif) {
        this.gif = gif;
    }
}
