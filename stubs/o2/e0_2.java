// Stand-in for media3's MediaSource.MediaPeriodId, under the name its callers use: a = periodUid,
// b = adGroupIndex, c = adIndexInAdGroup, e = nextAdGroupIndex.
package o2;

import java.util.Objects;

public class e0_2 {
    public final Object a;
    public final int b;
    public final int c;
    public final int e;

    public e0_2(Object a, int b, int c, int e) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.e = e;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof e0_2)) {
            return false;
        }
        e0_2 o = (e0_2) other;
        return Objects.equals(a, o.a) && b == o.b && c == o.c && e == o.e;
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, b, c, e);
    }
}
