// Stand-in for media3's androidx.media3.common.TrackGroup, under the name its callers use: a = length,
// d = the formats.
package v1;

public class p0_2 {
    public final int a;
    public final o_2[] d;

    public p0_2(o_2... formats) {
        this.a = formats.length;
        this.d = formats;
    }
}
