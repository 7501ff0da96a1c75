// Stand-in for media3's androidx.media3.common.util.Util, under the name its callers use: J = msToUs,
// b = binarySearchCeil (not kept in bounds), g = ceilDivide, a = areEqual, i = constrainValue (int).
package y1;

public final class s {
    /** Util.SDK_INT. */
    public static final int a = android.os.Build.VERSION.SDK_INT;

    private s() {
    }

    public static long J(long timeMs) {
        return (timeMs == Long.MIN_VALUE || timeMs == Long.MAX_VALUE) ? timeMs : timeMs * 1000;
    }

    public static int b(long[] array, long value, boolean inclusive) {
        int index = java.util.Arrays.binarySearch(array, value);
        if (index < 0) {
            return ~index;
        }
        while (++index < array.length && array[index] == value) {
        }
        return inclusive ? index - 1 : index;
    }

    public static int g(int numerator, int denominator) {
        return (numerator + denominator - 1) / denominator;
    }

    public static boolean a(Object first, Object second) {
        return java.util.Objects.equals(first, second);
    }

    public static int i(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
