// Stand-in for the otaliastudios Transcoder's TrackMap (a value per track type), under the name its callers use:
// g = get(type).
package pa;

import java.util.EnumMap;

public class f_2 {
    private final EnumMap<oa.c_2, Object> values = new EnumMap<>(oa.c_2.class);

    public Object g(oa.c_2 type) {
        return values.get(type);
    }

    public void set(oa.c_2 type, Object value) {
        values.put(type, value);
    }
}
