// Stand-in for WorkManager's androidx.work.WorkManager as the R8-named type its callers use: e = getWorkInfosByTag.
// The WorkManager stand-in runs each worker when it is enqueued, so no work is ever pending under a tag: the list is
// empty.
package k5;

public class i0_2 {
    public w.l_2 e(String tag) {
        w.l_2 future = new w.l_2();
        future.t.complete(java.util.Collections.emptyList());
        return future;
    }
}
