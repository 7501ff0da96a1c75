// Stand-in for AndroidX's FragmentViewLifecycleOwner, under the name its callers use: w = its saved-state registry
// controller (d = performRestore(bundle)).
package j1;

import android.os.Bundle;

public class s0_2 {
    public final Controller w = new Controller();

    public static final class Controller {
        public Bundle restored;

        public void d(Bundle state) {
            restored = state;
        }
    }
}
