// Stand-in for androidx.fragment.app.Fragment (androidx.fragment): a part of an activity, found by its tag.
package androidx.fragment.app;

public class Fragment {
}
