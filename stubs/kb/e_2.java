// Stand-in for sqflite's Database as its pending-operation drain reads it, under the name its callers use:
// f = queued operations (lb.d_2), l = the operation in progress (draining stops while it is set).
package kb;

import java.util.ArrayList;

public class e_2 {
    public final ArrayList f = new ArrayList();
    public Object l;
}
