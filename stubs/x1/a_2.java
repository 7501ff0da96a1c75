// Stand-in for media3's androidx.media3.common.text.Cue.Builder, under the name its callers use: a text,
// e line, f lineType, g lineAnchor, h position, j textSizeType, k textSize, l size, p verticalType, a() = build.
package x1;

public final class a_2 {
    public CharSequence a;
    public float e = -3.4028235E38f;
    public int f = Integer.MIN_VALUE;
    public int g = Integer.MIN_VALUE;
    public float h = -3.4028235E38f;
    public int j = Integer.MIN_VALUE;
    public float k = -3.4028235E38f;
    public float l = -3.4028235E38f;
    public int p = Integer.MIN_VALUE;

    public b_2 a() {
        return new b_2(a, null, null, null, e, f, g, h, Integer.MIN_VALUE, j, k, l, -3.4028235E38f, false,
                -16777216, p, 0.0f);
    }
}
