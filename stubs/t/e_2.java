// Stand-in for androidx.collection's ArrayMap, under the name its callers use.
package t;

import java.util.HashMap;

public class e_2 extends HashMap<Object, Object> {
}
