// Stand-in for androidx.lifecycle.Lifecycle (AndroidX lifecycle-common): only the member callers use.
package androidx.lifecycle;

public abstract class Lifecycle {
    public abstract void removeObserver(LifecycleObserver observer);
}
