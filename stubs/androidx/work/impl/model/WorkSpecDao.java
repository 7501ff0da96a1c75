// Stand-in for WorkManager's androidx.work.impl.model.WorkSpecDao: d(id) is getWorkSpec(id). The stand-in
// WorkDatabase keeps no rows, so no work spec is found.
package androidx.work.impl.model;

public class WorkSpecDao {
    public Object d(String id) {
        return null;
    }
}
