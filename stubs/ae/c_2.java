// Stand-in for an R8-merged lambda class of the `record` Flutter plugin, under the name its callers use: kind 6 is
// the stop callback, which answers the stop call with the recorded file's path (null for a stream).
package ae;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class c_2 implements Function1<String, Unit> {
    public final int kind;
    public final ec.i_2 result;

    public c_2(int kind, ec.i_2 result) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public Unit invoke(String path) {
        result.a(path);
        return Unit.INSTANCE;
    }
}
