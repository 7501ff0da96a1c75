// Stand-in for WorkManager's WorkDatabasePathHelper constants (androidx.work.impl), under the name its callers
// use: the log tag and the database's side-file suffixes.
package workdb;

public final class WorkDbConstants {
    public static final String TAG = "WrkDbPathHelper";
    public static final String[] SUFFIXES = {"-journal", "-shm", "-wal"};

    private WorkDbConstants() {
    }
}
