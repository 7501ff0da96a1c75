// Stand-in for media3's androidx.media3.common.Format, under the name its callers use: s_2 = width, t = height.
package v1;

public class o_2 {
    public final int s_2;
    public final int t;

    public o_2(int width, int height) {
        this.s_2 = width;
        this.t = height;
    }
}
