// Stand-in for AndroidX's androidx.fragment.app.Fragment, under the name its callers use: w = mWho,
// T = mRetainInstance, C = mAdded, M = mChildFragmentManager, g0 = mViewLifecycleOwner, v = mSavedViewRegistryState.
package j1;

public class u_2 {
    public String w = java.util.UUID.randomUUID().toString();
    public boolean T;
    public boolean C;
    public final k0_2 M = new k0_2();
    public s0_2 g0 = new s0_2();
    public android.os.Bundle v;
}
