// Stand-in for androidx.fragment.app.FragmentManager (androidx.fragment): keeps the fragments added by tag.
package androidx.fragment.app;

import java.util.LinkedHashMap;
import java.util.Map;

public class FragmentManager {
    private final Map<String, Fragment> added = new LinkedHashMap<>();

    public Fragment findFragmentByTag(String tag) {
        return added.get(tag);
    }

    /** Adds the fragment at once under its tag (the real one commits a transaction). */
    public void add(Fragment fragment, String tag) {
        added.put(tag, fragment);
    }
}
