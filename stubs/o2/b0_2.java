// Stand-in for media3's androidx.media3.exoplayer.source.MediaLoadData, under the name its callers use:
// a = dataType, b = trackType, c = trackFormat, d = trackSelectionReason, e = trackSelectionData,
// f = mediaStartTimeMs, g = mediaEndTimeMs.
package o2;

public class b0_2 {
    public final int a;
    public final int b;
    public final v1.o_2 c;
    public final int d;
    public final Object e;
    public final long f;
    public final long g;

    public b0_2(int a, int b, v1.o_2 c, int d, Object e, long f, long g) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.g = g;
    }
}
