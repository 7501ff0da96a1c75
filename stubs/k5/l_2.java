// Stand-in for WorkManager's DirectExecutor, under the name its callers use: runs each task at once.
package k5;

import java.util.concurrent.Executor;

public enum l_2 implements Executor {
    INSTANCE;

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
