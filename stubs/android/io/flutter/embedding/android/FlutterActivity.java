/*
 * Stand-in for Flutter's FlutterActivity: the Flutter engine is not rebuilt here. It runs the
 * lifecycle part that MainActivity relies on: onCreate honours getBackgroundMode (a transparent
 * window) and hands configureFlutterEngine an engine; getContext is the activity itself.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getBackgroundMode() == FlutterActivityLaunchConfigs.BackgroundMode.transparent) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        configureFlutterEngine(new FlutterEngine());
    }

    public Context getContext() {
        return this;
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    protected FlutterActivityLaunchConfigs.BackgroundMode getBackgroundMode() {
        // Always opaque in this stub; Flutter's reads a background_mode intent extra first.
        return FlutterActivityLaunchConfigs.BackgroundMode.opaque;
    }
}
