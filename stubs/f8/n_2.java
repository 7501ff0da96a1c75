// Stand-in for Play services' tasks executor that runs each command at once on the calling thread
// (TaskExecutors' direct executor), under the name its callers use.
package f8;

import java.util.concurrent.Executor;

public class n_2 implements Executor {
    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
