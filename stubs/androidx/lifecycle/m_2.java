// Stand-in for AndroidX Lifecycle's Lifecycle.Event, under the name its callers use.
package androidx.lifecycle;

public enum m_2 {
    ON_CREATE, ON_START, ON_RESUME, ON_PAUSE, ON_STOP, ON_DESTROY, ON_ANY
}
