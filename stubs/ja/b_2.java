// Stand-in for egloo's com.otaliastudios.opengl.program.GlTextureProgram, under the name its callers use:
// i = the MVP matrix location, e = the texture transform location, d = the texture transform, h = the
// position attribute, g = the texture coordinate attribute, f = the texture coordinate buffer, j = the
// drawable's bounds, l = the last drawable, k = a pending-change count, m = the bound texture.
package ja;

import android.graphics.RectF;

import java.nio.FloatBuffer;

public class b_2 {
    public d2.j_2 i;
    public d2.j_2 e;
    public float[] d = new float[16];
    public d2.j_2 h;
    public d2.j_2 g;
    public FloatBuffer f = m7.b_2.p(8);
    public final RectF j = new RectF();
    public ha.a_2 l;
    public int k;
    public a_2 m;
}
