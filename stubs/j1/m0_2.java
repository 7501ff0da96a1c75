// Stand-in for AndroidX's androidx.fragment.app.FragmentManagerViewModel, under the name its callers use:
// f = removeRetainedFragment.
package j1;

import java.util.HashMap;

public class m0_2 {
    public final HashMap<String, u_2> retained = new HashMap<>();

    public void f(u_2 fragment) {
        retained.remove(fragment.w);
    }
}
