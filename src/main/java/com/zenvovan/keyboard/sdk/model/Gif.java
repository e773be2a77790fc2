/*
 * Wraps raw GIF bytes and decodes them lazily into frames. load runs the GifDecoder on a
 * background thread and stores it. After that, each draw call renders the next frame scaled to fit
 * the canvas and returns that frame's delay. Until loading succeeds, the decoder is null, so draw
 * returns -1, getSize returns 0 and isLoaded returns false.
 */
package com.zenvovan.keyboard.sdk.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.zenvovan.keyboard.sdk.util.GifDecoder;
import com.zenvovan.keyboard.sdk.util.ThreadUtil;

import java.util.Arrays;

import kotlin.jvm.functions.Function1;

public final class Gif {

    private GifDecoder decoder;
    private final byte[] data;
    private int frameIndex;
    private final Paint paint;

    public Gif(byte[] data) {
        this.data = data;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
    }

    private final GifFrame nextFrame() {
        // Post-increments, so each call asks the decoder for the next index. The frame index is
        // never reset here.
        return this.decoder == null ? null : this.decoder.getFrame(this.frameIndex++);
    }

    public final int draw(Canvas canvas) {
        GifFrame frame = nextFrame();
        if (frame == null) {
            // -1 means there was no frame, either because the decoder is missing or because it
            // returned null for this index.
            return -1;
        }
        Bitmap bitmap = frame.getBitmap();
        Matrix matrix = new Matrix();
        // The smaller of the two ratios keeps the aspect ratio and fits the frame inside the
        // canvas. For example, a 200x100 canvas and a 100x100 frame give scales 2 and 1, so the
        // frame is drawn at 100x100 from the top-left.
        float scale = Math.min(((float) canvas.getWidth()) / ((float) bitmap.getWidth()), ((float) canvas.getHeight()) / ((float) bitmap.getHeight()));
        matrix.setScale(scale, scale);
        canvas.drawBitmap(bitmap, matrix, this.paint);
        return frame.getDelay();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof Gif)) {
            return false;
        }
        // Two Gifs are equal when their byte contents match, whether or not they have been loaded.
        return Arrays.equals(this.data, ((Gif) obj).data);
    }

    public final int getSize() {
        if (this.decoder == null) {
            return 0;
        }
        int size = 0;
        int frameCount = this.decoder.getFrameCount();
        int i = 0;
        while (i < frameCount) {
            GifFrame frame = this.decoder.getFrame(i);
            // Adds each frame bitmap's getRowBytes value and skips frames with no bitmap.
            size += (frame == null || frame.getBitmap() == null) ? 0 : frame.getBitmap().getRowBytes();
            i++;
        }
        return size;
    }

    public final boolean isLoaded() {
        return this.decoder != null;
    }

    public final void load(final Function1 callback) {
        if (isLoaded()) {
            // When already loaded, the callback runs right away on the caller's thread.
            callback.invoke(this);
            return;
        }
        ThreadUtil.callInBackground(new ThreadUtil.Task<GifDecoder>() {
            @Override
            public void onFailure(Exception e) {
                // The callback still runs on failure, with the decoder still null, so callers must
                // check isLoaded.
                callback.invoke(Gif.this);
            }

            @Override
            public GifDecoder call() {
                GifDecoder decoder = new GifDecoder();
                decoder.read(Gif.this.data);
                return decoder;
            }

            @Override
            public void onSuccess(GifDecoder decoder) {
                Gif.this.decoder = decoder;
                callback.invoke(Gif.this);
            }
        });
    }

    public final void recycle() {
        if (this.decoder != null) {
            this.decoder.recycle();
        }
    }

    public interface LoadCallback {
        void onComplete(Gif gif);
    }
}
