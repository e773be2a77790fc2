package com.norbemex.sdk.util;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.firebase.crashlytics.internal.common.k_2;

import io.flutter.embedding.engine.systemchannels.i_2;
import io.flutter.plugin.platform.a0_2;
import io.flutter.plugin.platform.j_2;
import io.flutter.plugin.platform.q_2;

import java.util.HashMap;

import kb.p_2;

/**
 * The constructor picks one of two jobs: mode 0 rounds a bitmap, and mode 1 reports scaled sizes.
 * The Object fields are cast according to mode, so they must be filled by the matching
 * constructor.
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
            default: {
                k_2 heightHolder = (k_2) first;
                a0_2 binding = (a0_2) second;
                io.flutter.plugins.firebase.crashlytics.b_2 initializeResult = (io.flutter.plugins.firebase.crashlytics.b_2) third;

                q_2 controller = (q_2) heightHolder.a_3;
                q_2.c(controller, binding);
                // The divisor falls back to the value passed as firstButtonHeight when
                // controller.c is null.
                float radius_ = controller.c != null ? controller.h() : radius;

                j_2 texture_ = binding.f;
                int width = texture_ != null ? texture_.getWidth() : 0;
                double divisor = radius_;
                // Sizes are divided and rounded, so width 300 with divisor 2.5 gives 120. A
                // missing texture gives 0.
                int scaledWidth = (int) Math.round(width / divisor);
                j_2 heightTexture = binding.f;
                int scaledHeight = (int) Math.round((heightTexture != null ? heightTexture.getHeight() : 0) / divisor);

                p_2 channel = initializeResult.b;
                HashMap map = new HashMap();
                // Values are sent boxed as Double, not Integer.
                map.put("width", (double) scaledWidth);
                map.put("height", (double) scaledHeight);

                ((i_2) channel).c(map);
                return;
            }
        }
    }

    /**
     * Stores firstButtonHeight in the radius field, where mode 1 reads it as its fallback divisor.
     */
    public BitmapTaskRunnable(k_2 heightHolder, a0_2 binding, float firstButtonHeight, io.flutter.plugins.firebase.crashlytics.b_2 initializeResult) {
        this.mode = 1;
        this.first = heightHolder;
        this.second = binding;
        this.radius = firstButtonHeight;
        this.third = initializeResult;
    }

}
