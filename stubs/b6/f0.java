// Stand-in for background_downloader's plugin (BDPlugin), under the name its callers use: u = applicationContext
// (set when the plugin attaches to the engine).
package b6;

import android.content.Context;

public class f0 {
    public Context u;
}
