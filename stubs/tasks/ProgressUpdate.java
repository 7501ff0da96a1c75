// Stand-in for the runnable a library's progress relay posts (CallbackDispatch's default kind), under the name its
// callers use: run hands the progress value to the relay's listener.
package tasks;

import relay.ProgressRelay;

public class ProgressUpdate implements Runnable {
    public final ProgressRelay relay;
    public final double value;

    public ProgressUpdate(ProgressRelay relay, double value) {
        this.relay = relay;
        this.value = value;
    }

    @Override
    public void run() {
        if (relay.listener != null) {
            relay.listener.accept(value);
        }
    }
}
