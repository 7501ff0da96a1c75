// Stand-in for media3's ListenerSet.IterationFinishedEvent, under the name its callers use:
// b = invoke(listener, flags).
package y1;

public interface f_2 {
    void b(Object listener, v1.m_2 flags);
}
