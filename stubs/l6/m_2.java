// Stand-in for Google datatransport's EncodedPayload (com.google.android.datatransport.runtime), under the name
// its callers use.
package l6;

public class m_2 {
    public final String encoding;
    public final byte[] bytes;

    public m_2(String encoding, byte[] bytes) {
        this.encoding = encoding;
        this.bytes = bytes;
    }
}
