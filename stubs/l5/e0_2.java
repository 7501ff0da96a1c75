// Stand-in for the suspend block the Processor launches for a WorkerWrapper (one kind of an R8-merged lambda
// class), under the name its callers use: kind 1 = wrapper.launch(), its Boolean the needs-reschedule answer.
package l5;

import kotlin.jvm.functions.Function2;

public class e0_2 implements Function2<Object, Object, Object> {
    public final g0_2 wrapper;
    public final Object completion;
    public final int kind;

    public e0_2(g0_2 wrapper, Object completion, int kind) {
        this.wrapper = wrapper;
        this.completion = completion;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object scope, Object continuation) {
        return Boolean.valueOf(wrapper.b());
    }
}
