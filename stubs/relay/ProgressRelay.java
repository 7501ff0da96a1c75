// Stand-in for a library's progress relay (CallbackDispatch's default kind; the library is not identified in the
// gaps map), under the name its callers use: handler = the Handler progress is posted on, listener = who gets it.
package relay;

import java.util.function.DoubleConsumer;

public class ProgressRelay {
    public Object handler;
    public DoubleConsumer listener;

    public ProgressRelay(Object handler, DoubleConsumer listener) {
        this.handler = handler;
        this.listener = listener;
    }
}
