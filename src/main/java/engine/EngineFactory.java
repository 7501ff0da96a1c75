package engine;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;

/** The app's engine cache: one Flutter engine per process, built with the generated plugins registered. */
public final class EngineFactory {
    private static FlutterEngine engine;

    private EngineFactory() {
    }

    public static synchronized FlutterEngine obtain(Context context) {
        if (engine == null) {
            engine = new FlutterEngine(context);
            a.a_2.R(engine);
        }
        return engine;
    }
}
