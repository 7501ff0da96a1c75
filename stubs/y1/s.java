// Stand-in for media3's androidx.media3.common.util.Util, under the name its callers use: J = msToUs.
package y1;

public final class s {
    private s() {
    }

    public static long J(long timeMs) {
        return (timeMs == Long.MIN_VALUE || timeMs == Long.MAX_VALUE) ? timeMs : timeMs * 1000;
    }
}
