// Stand-in for the Flutter embedding's FlutterEngine as background_downloader starts a headless one (DispatchTask
// kind 5), under the name its callers use: runner = its Dart executor.
package engine;

import android.content.Context;

import dart.DartRunner;
import messaging.Messenger;

public class EngineHost {
    public final DartRunner runner;

    public EngineHost(Context context, boolean automaticallyRegisterPlugins) {
        io.flutter.embedding.engine.FlutterEngine engine = new io.flutter.embedding.engine.FlutterEngine(context);
        this.runner = new DartRunner(new Messenger(engine.getDartExecutor()));
    }
}
