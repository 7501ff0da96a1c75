// Stand-in for media3's ListenerSet.ListenerHolder, under the name its callers use: a = listener,
// b = flagsBuilder, c = needsIterationFinishedEvent, d = released.
package y1;

public final class h_2 {
    public final Object a;
    public final v1.m_2.Builder b = new v1.m_2.Builder();
    public boolean c;
    public boolean d;

    public h_2(Object listener) {
        this.a = listener;
    }
}
