// Stand-in for datatransport's SQLiteEventStore, under the name its callers use: a = getDb, v = config,
// k = loadEvents(db, context, limit), s = recordLogEventDropped(count, reason, name), w = toIdList. It keeps
// its events in memory and counts the dropped ones. It is also the SynchronizationGuard: u = runCriticalSection.
package s6;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class h_2 implements d_2, c_2, t6.c_2 {
    public final a_2 v;
    private final SQLiteDatabase database;
    public final List<b_2> events = new ArrayList<>();
    public final Map<String, Long> dropped = new HashMap<>();

    public h_2(SQLiteDatabase database, a_2 v) {
        this.database = database;
        this.v = v;
    }

    public synchronized Object u(t6.b_2 section) {
        return section.d();
    }

    public SQLiteDatabase a() {
        return database;
    }

    public ArrayList k(SQLiteDatabase db, l6.i_2 context, int limit) {
        ArrayList found = new ArrayList();
        for (b_2 event : events) {
            if (found.size() >= limit) {
                break;
            }
            if (event.b.equals(context)) {
                found.add(event);
            }
        }
        return found;
    }

    public void s(long count, o6.c_2 reason, String name) {
        dropped.merge(reason + ":" + name, count, Long::sum);
    }

    public static String w(Iterable ids) {
        StringBuilder out = new StringBuilder("(");
        Iterator iterator = ids.iterator();
        while (iterator.hasNext()) {
            Object id = iterator.next();
            out.append(id instanceof b_2 ? ((b_2) id).a : id);
            if (iterator.hasNext()) {
                out.append(',');
            }
        }
        return out.append(')').toString();
    }
}
