// Stand-in for androidx.fragment.app.FragmentHostCallback (androidx.fragment): the activity side that owns the
// fragment manager.
package androidx.fragment.app;

public class FragmentHostCallback<E> {
    public final FragmentManager mFragmentManager = new FragmentManager();
}
