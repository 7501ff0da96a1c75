// Stand-in for Guava's com.google.common.collect.ImmutableMap, under the name its callers use.
package o8;

import java.util.LinkedHashMap;

public class x0_2 extends LinkedHashMap<Object, Object> {
}
