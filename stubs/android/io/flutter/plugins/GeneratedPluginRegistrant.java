/*
 * Stand-in for the GeneratedPluginRegistrant that Flutter's build tool generates: there are no
 * Flutter plugins to register here, so it only logs that the engine was configured.
 */
package io.flutter.plugins;

import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {

    public static void registerWith(FlutterEngine flutterEngine) {
        Log.i("GeneratedPluginRegistrant", "Flutter engine configured, no plugins to register");
    }
}
