// Stand-in for Play services' com.google.android.gms.common.internal.Preconditions, under the name its callers
// use: g and h = checkNotNull (h with a message).
package f7;

public final class t_2 {
    private t_2() {
    }

    public static <T> T g(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }

    public static <T> T h(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
