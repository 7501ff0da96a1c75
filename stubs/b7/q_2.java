// Stand-in for Play services' MessengerIpcClient, under the name its callers use: c = getInstance,
// a = the next request id, d = send a request. Play services are not available here, so every request fails.
package b7;

import android.content.Context;

public class q_2 {
    private static q_2 instance;
    public int a;

    public static synchronized q_2 c(Context context) {
        if (instance == null) {
            instance = new q_2();
        }
        return instance;
    }

    public f8.p_2 d(p_2 request) {
        f8.p_2 task = new f8.p_2();
        task.n(new java.io.IOException("SERVICE_NOT_AVAILABLE"));
        return task;
    }
}
