// Stand-in for Guava's com.google.common.collect.ImmutableList, under the name its callers use: p = builder().
package o8;

import java.util.ArrayList;

public class c0_2 extends ArrayList<Object> {
    public static z_2 p() {
        return new z_2();
    }
}
