// Stand-in for androidx.lifecycle.LifecycleObserver (AndroidX lifecycle-common), a marker interface.
package androidx.lifecycle;

public interface LifecycleObserver {
}
