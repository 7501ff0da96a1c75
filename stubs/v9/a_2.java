// Stand-in for the `record` Flutter plugin's PermissionManager, under the name its callers use: t = the current
// Activity, s = the callback waiting for the RECORD_AUDIO request (request code 1001).
package v9;

import android.app.Activity;

import io.flutter.plugin.common.PluginRegistry;

public class a_2 implements PluginRegistry.RequestPermissionsResultListener {
    public Activity t;
    public u9.a_2 s;

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 1001 || s == null) {
            return false;
        }
        u9.a_2 callback = s;
        s = null;
        callback.a(grantResults.length > 0 && grantResults[0] == 0);
        return true;
    }
}
