// Stand-in for androidx.fragment.app.FragmentActivity (androidx.fragment): an activity that hosts fragments.
package androidx.fragment.app;

import android.app.Activity;

public class FragmentActivity extends Activity {
    public final FragmentController mFragments = new FragmentController(new FragmentHostCallback<FragmentActivity>());

    public FragmentManager getSupportFragmentManager() {
        return mFragments.getSupportFragmentManager();
    }
}
