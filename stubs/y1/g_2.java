// Stand-in for media3's ListenerSet.Event, under the name its callers use: a = invoke(listener).
package y1;

public interface g_2 {
    void a(Object listener);
}
