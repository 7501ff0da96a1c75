// Stand-in for R8's generated values() helper of the unboxed Flutter PlatformChannel enums (Brightness,
// HapticFeedbackType, SystemSoundType) that unnamed.Helpers scans: ordinals(n) = the unboxed values 1..n.
package enums;

public final class BundleReader {
    private BundleReader() {
    }

    public static int[] ordinals(int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
