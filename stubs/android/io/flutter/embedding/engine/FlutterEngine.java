/*
 * Stand-in for Flutter's FlutterEngine: the engine that runs the app's Dart code is not rebuilt
 * here; this is only the object that FlutterActivity's stand-in hands to configureFlutterEngine.
 */
package io.flutter.embedding.engine;

public class FlutterEngine {
}
