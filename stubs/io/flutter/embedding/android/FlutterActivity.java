/*
 * Stand-in for Flutter's io.flutter.embedding.android.FlutterActivity (the Flutter embedding is not served here, and
 * its engine needs libflutter.so). An Activity that owns a FlutterEngine: the engine is made in onCreate and handed to
 * configureFlutterEngine, as the real activity does. It shows no Flutter view; the Dart side is whoever delivers
 * method calls through getFlutterEngine().getDartExecutor().
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    /**
     * Empty here, whereas Flutter's default registers the app's generated plugins. Only channels a
     * subclass sets up exist.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /** Protected in Flutter; public here, so that whoever plays the Dart side reaches the engine. */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
