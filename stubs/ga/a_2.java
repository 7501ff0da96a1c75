// Stand-in for egloo's com.otaliastudios.opengl.core.Egloo, under the name its callers use:
// b = checkGlError (throws when the GL error flag is set after the named operation).
package ga;

import android.opengl.GLES20;

public final class a_2 {
    private a_2() {
    }

    public static void b(String opName) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException("Error during " + opName + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
