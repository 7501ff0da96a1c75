// Stand-in for WorkManager's generated WorkTagDao implementation (androidx.work.impl.model.WorkTagDao_Impl),
// under the name CallableTask uses: it only carries the database its queries run on.
package dao;

import androidx.work.impl.WorkDatabase;

public final class TagDao {
    public final WorkDatabase database;

    public TagDao(WorkDatabase database) {
        this.database = database;
    }
}
