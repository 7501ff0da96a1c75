// Stand-in for the Flutter embedding's io.flutter.embedding.android.FlutterActivityAndFragmentDelegate: sets up
// the engine of a FlutterFragment: the host's engine if it provides one, else a new engine; then lets the host
// configure it, and attaches the engine's plugins to the host activity.
package io.flutter.embedding.android;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivityAndFragmentDelegate {
    public FlutterEngine flutterEngine;
    /** True when the host provided the engine (an injected engine: its builder registers the plugins). */
    public boolean isFlutterEngineFromHost;

    void onAttach(FlutterFragmentActivity host) {
        if (flutterEngine == null) {
            flutterEngine = host.provideFlutterEngine(host);
            isFlutterEngineFromHost = flutterEngine != null;
            if (flutterEngine == null) {
                flutterEngine = new FlutterEngine(host);
            }
        }
        host.configureFlutterEngine(flutterEngine);
        flutterEngine.getActivityControlSurface().attachToActivity(host);
    }
}
