// Stand-in for Play services' Rpc fallback continuation (retries through the newer route when the older one
// fails), under the name its callers use; it hands back the finished task. R8 merged media3's
// AnalyticsListener.Events into the same name: s_2 = the flags, t = the event times (the no-argument form).
package a2;

import android.os.Bundle;

public class l_2 implements f8.a_2 {
    public final b7.b_2 rpc;
    public final Bundle bundle;
    public v1.m_2 s_2;
    public android.util.SparseArray t;

    public l_2() {
        this(null, null);
    }

    public l_2(b7.b_2 rpc, Bundle bundle) {
        this.rpc = rpc;
        this.bundle = bundle;
    }

    @Override
    public Object j(f8.p_2 task) {
        return task;
    }
}
