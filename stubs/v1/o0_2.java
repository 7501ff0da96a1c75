// Stand-in for media3's androidx.media3.common.Timeline, under the name its callers use: p = isEmpty,
// b = getIndexOfPeriod, l = getUidOfPeriod, f = getPeriod. The periods are given by their uids.
package v1;

import java.util.ArrayList;
import java.util.List;

public class o0_2 {
    public final List<Object> periods = new ArrayList<>();

    public boolean p() {
        return periods.isEmpty();
    }

    public int b(Object uid) {
        return periods.indexOf(uid);
    }

    public Object l(int index) {
        return periods.get(index);
    }

    public m0_2 f(int index, m0_2 period, boolean setIds) {
        return period;
    }
}
