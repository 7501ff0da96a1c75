// Stand-in for AndroidX Lifecycle's ProcessLifecycleOwner, under the name its callers use: s = started counter,
// t = resumed counter, u = pause sent, v = stop sent, x = its LifecycleRegistry.
package androidx.lifecycle;

public class h0_2 {
    public int s;
    public int t;
    public boolean u = true;
    public boolean v = true;
    public final v_2 x = new v_2();
}
