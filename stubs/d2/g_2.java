// Stand-in for media3's DefaultAnalyticsCollector, under the name its callers use: w = the event times by event.
package d2;

import android.util.SparseArray;

public class g_2 {
    public final SparseArray w = new SparseArray();
}
