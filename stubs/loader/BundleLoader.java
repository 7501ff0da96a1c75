// Stand-in for the Flutter embedding's FlutterLoader as background_downloader reads it (DispatchTask kind 5), under
// the name its callers use: config.bundlePath = findAppBundlePath().
package loader;

public class BundleLoader {
    public final Config config;

    public BundleLoader(String bundlePath) {
        this.config = new Config(bundlePath);
    }

    public static class Config {
        public final String bundlePath;

        public Config(String bundlePath) {
            this.bundlePath = bundlePath;
        }
    }
}
