package com.zenvovan.keyboard.sdk.util;

import android.media.ImageReader;

import io.flutter.embedding.engine.renderer.e_2;

import kotlin.jvm.functions.Function1;

/**
 * This class receives the onImageAvailableListener of ImageReader
 * and dispatches them to the registered Functions.
 */
public final class ImageAvailableDispatcher implements ImageReader.OnImageAvailableListener {

    /**
     * A kind of constant to dispatch to the corresponding function.
     */
    public final int kind;

    public final Object target;

    /**
     * Nothing ties target's type to kind, so callers must pass a matching pair.
     */
    public ImageAvailableDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onImageAvailable(ImageReader reader) {

        // Kind 0 casts target to Function1 and any other kind casts it to e_2; a mismatched target
        // throws ClassCastException.
        switch (kind) {
            case 0:
                Camera2StateMachine$mTakePictureState$1.handleImageAvailable((Function1) target, reader);
                break;

            default:
                e_2.a((e_2) target, reader);
                break;
        }
    }
}
