// Stand-in for Play services' main-thread executor (TaskExecutors.MAIN_THREAD), under the name its callers use:
// each command is posted to the main looper.
package f8;

import android.os.Handler;
import android.os.Looper;
import java.util.concurrent.Executor;

public class o_2 implements Executor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
