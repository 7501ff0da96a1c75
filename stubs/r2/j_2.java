// Stand-in for media3's DefaultTrackSelector.Parameters, under the name its callers use: e = viewportWidth,
// f = viewportHeight, g = viewportOrientationMayChange.
package r2;

public class j_2 {
    public final int e;
    public final int f;
    public final boolean g;

    public j_2(int e, int f, boolean g) {
        this.e = e;
        this.f = f;
        this.g = g;
    }
}
