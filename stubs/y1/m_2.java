// Stand-in for media3's androidx.media3.common.util.ParsableByteArray, under the name its callers use:
// a = data (the backing bytes), b = position, c = limit; a() = bytesLeft, b(n) = ensureCapacity, C(n) = reset(limit),
// D(limit, data) = reset(data, limit), E = setLimit, F = setPosition, G = skipBytes, e = readBytes,
// t = readUnsignedByte, z = readUnsignedShort, w = readUnsignedInt24.
package y1;

public class m_2 {
    public byte[] a;
    public int b;
    public int c;

    public m_2() {
        this.a = new byte[0];
    }

    public m_2(int limit) {
        this.a = new byte[limit];
        this.c = limit;
    }

    public int a() {
        return c - b;
    }

    public void b(int minCapacity) {
        if (minCapacity > a.length) {
            a = java.util.Arrays.copyOf(a, minCapacity);
        }
    }

    public void C(int limit) {
        D(limit, a.length < limit ? new byte[limit] : a);
    }

    public void D(int limit, byte[] data) {
        this.a = data;
        this.c = limit;
        this.b = 0;
    }

    public void E(int limit) {
        if (limit < 0 || limit > a.length) {
            throw new IllegalArgumentException();
        }
        this.c = limit;
    }

    public void F(int position) {
        if (position < 0 || position > c) {
            throw new IllegalArgumentException();
        }
        this.b = position;
    }

    public void G(int bytes) {
        F(b + bytes);
    }

    public void e(byte[] buffer, int offset, int length) {
        System.arraycopy(a, b, buffer, offset, length);
        b += length;
    }

    public int t() {
        return a[b++] & 0xff;
    }

    public int z() {
        return (t() << 8) | t();
    }

    public int w() {
        return (t() << 16) | (t() << 8) | t();
    }
}
