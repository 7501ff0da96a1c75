// Stand-in for AndroidX navigationevent's NavigationEventDispatcher, under the name its callers use: a = the
// transition state flow, f = the handler of the gesture in progress, g = its priority (0 = none), h = its callback;
// a(owner, handlerOrCallback, priority) registers, c(priority) = the last registered handler of that priority.
package f4;

import java.util.ArrayList;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

public class e_2 {
    public final MutableStateFlow<Object> a = StateFlowKt.MutableStateFlow(null);
    public l_2 f;
    public int g;
    public d_2 h;
    private final ArrayList<Object[]> handlers = new ArrayList<>();

    public void a(Object owner, Object handler, int priority) {
        l_2 entry = handler instanceof d_2 ? new l_2((d_2) handler) : (l_2) handler;
        handlers.add(new Object[] {entry, priority});
    }

    public l_2 c(int priority) {
        for (int i = handlers.size() - 1; i >= 0; i--) {
            if ((Integer) handlers.get(i)[1] == priority) {
                return (l_2) handlers.get(i)[0];
            }
        }
        return null;
    }
}
