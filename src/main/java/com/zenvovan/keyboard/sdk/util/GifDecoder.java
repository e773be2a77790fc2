/*
 * Decodes all frames into a list the object owns on read; the getters serve from that list and
 * recycle frees its bitmaps.
 */
package com.zenvovan.keyboard.sdk.util;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;
import com.zenvovan.keyboard.sdk.model.GifFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes every frame of a GIF at once, each with its delay in milliseconds. Frame indexes wrap
 * around, so an animation that keeps counting loops.
 */
public final class GifDecoder {

    private final List<GifFrame> frames = new ArrayList<>();

    /**
     * Data that is not a GIF gives no frames.
     */
    public void read(byte[] data) {
        // The adapter pools nothing, so every frame is its own new bitmap, kept until recycle.
        StandardGifDecoder decoder = new StandardGifDecoder(new GifBitmapProvider(new BitmapPoolAdapter()));
        if (decoder.read(data) == StandardGifDecoder.STATUS_OK) {
            for (int i = 0; i < decoder.getFrameCount(); i++) {
                // The decoder starts before the first frame, so advance comes before each
                // getNextFrame.
                decoder.advance();
                Bitmap bitmap = decoder.getNextFrame();
                // A frame that fails to decode is skipped, so later frames shift down and the
                // count can be lower.
                if (bitmap != null) {
                    this.frames.add(new GifFrame(bitmap, decoder.getDelay(i)));
                }
            }
        }
        decoder.clear();
    }

    public int getFrameCount() {
        return this.frames.size();
    }

    public GifFrame getFrame(int index) {
        // Example: with three frames, index 7 gives frame 7 % 3 = 1; with none, null.
        return this.frames.isEmpty() ? null : this.frames.get(index % this.frames.size());
    }

    public void recycle() {
        for (GifFrame frame : this.frames) {
            frame.getBitmap().recycle();
        }
    }
}
