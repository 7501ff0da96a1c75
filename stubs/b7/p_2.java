// Stand-in for Play services' cloud-messaging request (id, what, data, one-way flag), under the name its callers
// use.
package b7;

import android.os.Bundle;

public class p_2 {
    public final int id;
    public final int what;
    public final Bundle data;
    public final int kind;

    public p_2(int id, int what, Bundle data, int kind) {
        this.id = id;
        this.what = what;
        this.data = data;
        this.kind = kind;
    }
}
