// Stand-in for the Flutter embedding's io.flutter.embedding.engine.FlutterJNI as its log call is used: a = pass a
// message to the engine's log (here the Android log, tag "flutter").
package io.flutter.embedding.engine;

public class FlutterJNI {
    public static void a(String message) {
        android.util.Log.i("flutter", message);
    }
}
