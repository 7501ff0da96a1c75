// Stand-in for the Flutter embedding's DartExecutor of a background engine (DispatchTask kind 5), under the name its
// callers use: execute = run a Dart callback (kept; no Dart VM here), messenger = its messenger.
package dart;

import java.util.ArrayList;
import java.util.List;

import messaging.Messenger;

public class DartRunner {
    public final Messenger messenger;
    public final List<Object> executed = new ArrayList<>();

    public DartRunner(Messenger messenger) {
        this.messenger = messenger;
    }

    public void execute(Object callback) {
        executed.add(callback);
    }
}
