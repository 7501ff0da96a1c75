// Stand-in for media3's androidx.media3.common.FlagSet, under the name its callers use: a = the flags,
// a(i) = get(i), the i-th flag set.
package v1;

import android.util.SparseBooleanArray;

public class m_2 {
    public final SparseBooleanArray a;

    public m_2(SparseBooleanArray a) {
        this.a = a;
    }

    public int a(int index) {
        return a.keyAt(index);
    }

    /** media3's FlagSet.Builder: a(flag) = add(flag). */
    public static final class Builder {
        public final SparseBooleanArray flags = new SparseBooleanArray();

        public Builder a(int flag) {
            flags.append(flag, true);
            return this;
        }
    }
}
