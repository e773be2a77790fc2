/*
 * Stand-in for Flutter's io.flutter.embedding.engine.FlutterEngine: only its Dart executor, which carries the
 * platform channels in-process (see DartExecutor).
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    /**
     * The context is ignored; Flutter's engine starts its native runtime here.
     */
    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
