// Stand-in for egloo's com.otaliastudios.opengl.draw.Gl2dDrawable, under the name its callers use:
// w = the vertex stride in floats, x = the vertex array.
package ha;

import java.nio.FloatBuffer;

public class a_2 {
    public int w;
    public FloatBuffer x;

    public a_2(int w, FloatBuffer x) {
        this.w = w;
        this.x = x;
    }
}
