// Stand-in for media3's PgsParser.CueBuilder, under the name its callers use: a = bitmapData, b = colors (the
// 256-entry palette), c = colorsSet, d/e = plane width/height, f/g = bitmap x/y, h/i = bitmap width/height.
package w3;

public class a_2 {
    public final y1.m_2 a = new y1.m_2();
    public final int[] b = new int[256];
    public boolean c;
    public int d;
    public int e;
    public int f;
    public int g;
    public int h;
    public int i;
}
