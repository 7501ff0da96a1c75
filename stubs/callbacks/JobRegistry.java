// Stand-in for a library job registry that DispatchTask's reorderEntries (kind 25) moves jobs in (library not
// identified in the gaps map), under the name its callers use: waiting/active job sets, jobs by handle id, and
// notifyChanged = tell a job's listeners it changed.
package callbacks;

import java.util.HashMap;
import java.util.HashSet;

import jobs.Job;

public class JobRegistry {
    public final HashSet active = new HashSet();
    public final HashSet waiting = new HashSet();
    public final HashMap byId = new HashMap();

    public void notifyChanged(Job job) {
        if (job.onChange != null) {
            job.onChange.run();
        }
    }
}
