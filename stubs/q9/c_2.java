// Stand-in for Play Core's integrity component (kind 20 of an R8-merged component class), under the name its
// callers use: t = the provider of the IntegrityManager (h8.b_2) for the context.
package q9;

import android.content.Context;

public class c_2 {
    public final Context context;
    public final int kind;
    public final m8.n_2 t;

    public c_2(Context context, int kind) {
        this.context = context;
        this.kind = kind;
        this.t = new m8.n_2(h8.b_2::new);
    }
}
