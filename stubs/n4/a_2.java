// Stand-in for a library request wrapper around a u4.b_2 buffer (real name unknown), under the name its
// callers use.
package n4;

public class a_2 {
    public final u4.b_2 buffer;

    public a_2(u4.b_2 buffer) {
        this.buffer = buffer;
    }
}
