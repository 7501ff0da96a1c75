// Stand-in for Room's androidx.room.util.DBUtil.performBlocking(db, readOnly, inTransaction, block),
// under the name CallableTask uses: it runs the block on the database and returns its result.
package database;

import androidx.room.RoomDatabase;
import kotlin.jvm.functions.Function1;

public final class DatabaseCalls {
    private DatabaseCalls() {
    }

    public static Object perform(RoomDatabase db, boolean readOnly, boolean inTransaction, Function1 block) {
        return block.invoke(db);
    }
}
