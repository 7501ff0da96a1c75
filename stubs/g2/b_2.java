// Stand-in for media3's androidx.media3.exoplayer.dash.manifest.BaseUrl, under the name its callers use:
// a = url, b = serviceLocation, c = priority, d = weight.
package g2;

public class b_2 {
    public final String a;
    public final String b;
    public final int c;
    public final int d;

    public b_2(String url, String serviceLocation, int priority, int weight) {
        this.a = url;
        this.b = serviceLocation;
        this.c = priority;
        this.d = weight;
    }
}
