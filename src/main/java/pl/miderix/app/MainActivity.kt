/*
 * Runs the Flutter UI in an activity with a transparent background. The SalesManagoHandler setup
 * runs before Flutter initialises, and plugins are registered explicitly.
 */
package pl.miderix.app

import android.os.Bundle
import com.norrovio.lib.ActivityLifecycleListener
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.android.FlutterActivityLaunchConfigs
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant
import pl.miderix.app.handlers.SalesManagoHandler

class MainActivity : FlutterActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate. Exceptions other than the one the handler catches will abort
        // activity creation.
        SalesManagoHandler.initLibrary(context, this)
        super.onCreate(savedInstanceState)
        // Registered after super.onCreate, using the application rather than this activity.
        ActivityLifecycleListener.registerActivityLifecycleCallback(application)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Registers the generated plugins directly and does not call the superclass
        // implementation.
        GeneratedPluginRegistrant.registerWith(flutterEngine)
    }

    override fun getBackgroundMode(): FlutterActivityLaunchConfigs.BackgroundMode =
        FlutterActivityLaunchConfigs.BackgroundMode.transparent
}
