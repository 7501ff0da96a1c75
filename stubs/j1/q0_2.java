// Stand-in for AndroidX's androidx.fragment.app.FragmentStateManager, under the name its callers use:
// c = the fragment it manages.
package j1;

public class q0_2 {
    public final u_2 c;

    public q0_2(u_2 fragment) {
        this.c = fragment;
    }
}
