/*
 * Checks that Gif decodes frames in the background, then draws them in order, returning each
 * frame's delay in milliseconds and looping. Data that cannot be decoded still completes loading,
 * with zero frames and a draw result of -1. Load callbacks arrive through the main looper, so each
 * test sleeps and idles the Robolectric main looper in turn, for up to 500 rounds of 10 ms.
 */
package com.zenvovan.keyboard.sdk.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GifTest {
    /** A 1x1 GIF of two frames: red for 100 ms, then blue for 200 ms. */
    private static final byte[] GIF = bytes(
            'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0x80, 0, 0, 0xFF, 0, 0, 0, 0, 0xFF,
            0x21, 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 1, 0,
            0x21, 0xF9, 4, 0, 20, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4C, 1, 0,
            0x3B);

    /**
     * Taking ints lets values above 127 be written without casts; the cast keeps the low eight
     * bits, so 0xFF is stored as -1.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Test
    public void gifIsDecodedToItsFramesAndDelays() throws Exception {
        Gif gif = new ImageData(GIF).getGif();
        // A one-element array lets the lambda set the flag, since captured locals must be
        // effectively final.
        boolean[] loaded = {false};
        gif.load(g -> loaded[0] = true);
        for (int i = 0; i < 500 && !loaded[0]; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(gif.isLoaded());

        // The 4x4 target is larger than the 1x1 image, so a red pixel at (2, 2) shows the frame
        // covers more than its own area.
        Bitmap target = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        // Each draw paints the current frame, returns that frame's delay and moves to the next
        // frame.
        assertEquals(100, gif.draw(canvas));
        assertEquals(Color.RED, target.getPixel(2, 2));
        assertEquals(200, gif.draw(canvas));
        assertEquals(Color.BLUE, target.getPixel(2, 2));
        // The animation loops back to the first frame.
        assertEquals(100, gif.draw(canvas));
        assertEquals(Color.RED, target.getPixel(2, 2));
    }

    @Test
    public void dataThatIsNotAGifGivesNoFrames() throws Exception {
        Gif gif = new Gif(new byte[] {1, 2, 3});
        boolean[] loaded = {false};
        gif.load(g -> loaded[0] = true);
        for (int i = 0; i < 500 && !loaded[0]; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // The callback still fires for bad data, so callers waiting on load are not left hanging.
        assertTrue(loaded[0]);
        assertEquals(0, gif.getSize());
        assertEquals(-1, gif.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))));
    }
}
