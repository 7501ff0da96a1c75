// Stand-in for WorkManager's WorkManagerImpl, under the name its callers use: f = getInstance(context),
// a = cancelAllWorkByTag (nothing is pending under a tag in the stand-in, so the operation succeeds at once).
package l5;

import android.content.Context;

public class t_2 extends k5.i0_2 {
    public final Context context;

    private t_2(Context context) {
        this.context = context;
    }

    public static t_2 f(Context context) {
        return new t_2(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    public k5.c0_2 a(String tag) {
        k5.c0_2 operation = new k5.c0_2();
        operation.a.t.complete("SUCCESS");
        return operation;
    }
}
