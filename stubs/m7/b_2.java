// Stand-in for egloo's buffer helper (com.otaliastudios.opengl.extensions BuffersKt.floatBuffer), under the
// name its callers use: p = a direct, native-order float buffer of the given size.
package m7;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public final class b_2 {
    private b_2() {
    }

    public static FloatBuffer p(int size) {
        return ByteBuffer.allocateDirect(size * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
