// Stand-in for media3's androidx.media3.common.util.ParsableByteArray, under the name its callers use:
// a = data (the backing bytes).
package y1;

public class m_2 {
    public byte[] a;

    public m_2(int limit) {
        this.a = new byte[limit];
    }
}
