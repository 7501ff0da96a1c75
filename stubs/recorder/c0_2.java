// Stand-in for Firebase Messaging's WithinAppServiceConnection.BindRequest, under the name its callers use:
// a = the intent, b = its completion (d = setResult).
package recorder;

import android.content.Intent;

public class c0_2 {
    public final Intent a;
    public final Completion b = new Completion();

    public c0_2(Intent a) {
        this.a = a;
    }

    public static final class Completion {
        public volatile boolean done;
        public Object result;

        public void d(Object result) {
            this.result = result;
            this.done = true;
        }
    }
}
