// Stand-in for a library job handle (DispatchTask kinds 24/25), under the name its callers use: source = where its
// state is read (content is a JobState), id = its id (null when it has none), onAttach = run when attached.
package jobs;

import reader.BundleReader;

public class JobHandle {
    public BundleReader source;
    public Integer id;
    public Runnable onAttach;

    public Integer id() {
        return id;
    }
}
