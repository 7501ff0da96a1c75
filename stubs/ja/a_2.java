// Stand-in for egloo's com.otaliastudios.opengl.texture.GlTexture, under the name its callers use:
// b = bind, c = unbind.
package ja;

import android.opengl.GLES20;

public class a_2 {
    public final int target;
    public final int id;

    public a_2(int target, int id) {
        this.target = target;
        this.id = id;
    }

    public void b() {
        GLES20.glBindTexture(target, id);
    }

    public void c() {
        GLES20.glBindTexture(target, 0);
    }
}
