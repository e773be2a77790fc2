package com.zenvovan.keyboard.sdk.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.media.Image;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Stand-in for the camera hardware, which a JVM run does not have. Robolectric's camera shadows
 * open a device and a capture session, but a capture request never delivers a frame, and a JPEG
 * cannot be queued into an ImageReader there. With the system property "camera.standin" set to
 * "true", each still capture is answered here as the sensor would: a picture of the requested
 * size (a sky-to-ground gradient with a sun) is compressed to JPEG and returned as an Image whose
 * single plane holds the JPEG bytes. Otherwise this returns null and the camera's own frame is
 * used.
 */
public final class CameraSensor {
    private CameraSensor() {
    }

    public static Image capture(int width, int height) {
        if (!Boolean.getBoolean("camera.standin")) {
            return null;
        }
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new LinearGradient(0, 0, 0, height, Color.rgb(0x4a, 0x90, 0xe2),
                Color.rgb(0x3c, 0x8d, 0x2f), Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, width, height, paint);
        paint.setShader(null);
        paint.setColor(Color.rgb(0xff, 0xd7, 0x00));
        canvas.drawCircle(width * 0.7f, height * 0.3f, Math.min(width, height) / 6f, paint);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        picture.recycle();
        return new JpegImage(width, height, ByteBuffer.wrap(jpeg.toByteArray()), System.nanoTime());
    }

    private static final class JpegImage extends Image {
        private final int width;
        private final int height;
        private final ByteBuffer buffer;
        private final long timestamp;

        JpegImage(int width, int height, ByteBuffer buffer, long timestamp) {
            this.width = width;
            this.height = height;
            this.buffer = buffer;
            this.timestamp = timestamp;
        }

        @Override public int getFormat() { return ImageFormat.JPEG; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public long getTimestamp() { return timestamp; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }
        /**
         * Closing does nothing here, so the plane and its buffer stay readable. An
         * android.media.Image from an ImageReader throws IllegalStateException from its methods
         * once closed.
         */
        @Override public void close() { }

        @Override public Plane[] getPlanes() {
            return new Plane[] {
                new Plane() {
                    @Override public int getRowStride() { return 0; }
                    @Override public int getPixelStride() { return 0; }
                    @Override public ByteBuffer getBuffer() { return buffer; }
                }
            };
        }
    }
}
