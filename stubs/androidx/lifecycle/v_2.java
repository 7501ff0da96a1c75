// Stand-in for AndroidX Lifecycle's LifecycleRegistry, under the name its callers use: e = handleLifecycleEvent
// (keeps the last event handled).
package androidx.lifecycle;

public class v_2 {
    public volatile m_2 last;

    public void e(m_2 event) {
        last = event;
    }
}
