// Stand-in for androidx.fragment.app.FragmentController (androidx.fragment): ties an activity to its host.
package androidx.fragment.app;

public class FragmentController {
    public final FragmentHostCallback<?> mHost;

    public FragmentController(FragmentHostCallback<?> host) {
        mHost = host;
    }

    public FragmentManager getSupportFragmentManager() {
        return mHost.mFragmentManager;
    }
}
