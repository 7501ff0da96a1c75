// Stand-in for Firebase messaging's Metadata, under the name its callers use: c(package) = the package info,
// d = the cached GMS version code, a() = the app version code, c = the cached version name, e() = load it.
package o9;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class o_2 {
    public final Context context;
    public int d;
    public String c;

    public o_2(Context context) {
        this.context = context;
    }

    public PackageInfo c(String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public String a() {
        PackageInfo info = c(context.getPackageName());
        return info == null ? null : Integer.toString(info.versionCode);
    }

    public void e() {
        PackageInfo info = c(context.getPackageName());
        if (info != null) {
            c = info.versionName;
        }
    }
}
