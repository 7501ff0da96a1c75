// Stand-in for AndroidX Lifecycle's LifecycleEventObserver, under the name its callers use.
package androidx.lifecycle;

public interface r_2 {
    void onStateChanged(Object source, Object event);
}
