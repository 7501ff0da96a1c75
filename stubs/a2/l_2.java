// Stand-in for Play services' Rpc fallback continuation (retries through the newer route when the older one
// fails), under the name its callers use; it hands back the finished task.
package a2;

import android.os.Bundle;

public class l_2 implements f8.a_2 {
    public final b7.b_2 rpc;
    public final Bundle bundle;

    public l_2(b7.b_2 rpc, Bundle bundle) {
        this.rpc = rpc;
        this.bundle = bundle;
    }

    @Override
    public Object j(f8.p_2 task) {
        return task;
    }
}
