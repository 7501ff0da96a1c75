// Stand-in for two Flutter embedding roles DispatchTask kind 5 names AppHolder: get() = FlutterInjector.instance()
// (loader = its FlutterLoader), and the (assets, bundle path, callback, kind) constructor = DartExecutor.DartCallback.
package common;

import android.content.res.AssetManager;

import loader.BundleLoader;

public class AppHolder {
    private static final AppHolder INSTANCE = new AppHolder(null, "flutter_assets", null, 0);

    public final BundleLoader loader;
    public final AssetManager assets;
    public final String bundlePath;
    public final Object callback;
    public final int kind;

    public AppHolder(AssetManager assets, String bundlePath, Object callback, int kind) {
        this.assets = assets;
        this.bundlePath = bundlePath;
        this.callback = callback;
        this.kind = kind;
        this.loader = new BundleLoader(bundlePath);
    }

    public static AppHolder get() {
        return INSTANCE;
    }
}
