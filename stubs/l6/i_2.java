// Stand-in for datatransport's TransportContext, under the name its callers use: a = backendName, b = extras,
// c = priority, a() = builder().
package l6;

import java.util.Arrays;
import java.util.Objects;

public class i_2 {
    public final String a;
    public final byte[] b;
    public final i6.d_2 c;

    public i_2(String a, byte[] b, i6.d_2 c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    public static android.support.v4.media.session.v_2 a() {
        return new android.support.v4.media.session.v_2();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof i_2 && Objects.equals(a, ((i_2) other).a) && Arrays.equals(b, ((i_2) other).b)
                && c == ((i_2) other).c;
    }

    @Override
    public int hashCode() {
        return Objects.hash(a, Arrays.hashCode(b), c);
    }
}
