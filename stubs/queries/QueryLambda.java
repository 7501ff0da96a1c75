// Stand-in for WorkManager's query lambda (kind 19: "SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?"),
// under the name CallableTask uses. The stand-in WorkDatabase keeps no rows, so the query finds no tags.
package queries;

import java.util.ArrayList;
import kotlin.jvm.functions.Function1;

public final class QueryLambda implements Function1<Object, Object> {
    public final String id;
    public final int kind;

    public QueryLambda(String id, int kind) {
        this.id = id;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object connection) {
        return new ArrayList<String>();
    }
}
