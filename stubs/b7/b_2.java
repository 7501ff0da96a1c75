// Stand-in for Play services' cloud-messaging Rpc, under the name its callers use: b = context, c = metadata,
// a(bundle) = send through the older route. Play services are not available here, so it fails.
package b7;

import android.content.Context;
import android.os.Bundle;

public class b_2 {
    public final Context b;
    public final r_2 c = new r_2();

    public b_2(Context context) {
        this.b = context;
    }

    public f8.p_2 a(Bundle bundle) {
        f8.p_2 task = new f8.p_2();
        task.n(new java.io.IOException("MISSING_INSTANCEID_SERVICE"));
        return task;
    }
}
