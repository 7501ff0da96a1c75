// Stand-in for a library direct executor (runs each command on the calling thread; the int is the merged
// class' kind), under the name its callers use.
package h4;

import java.util.concurrent.Executor;

public class c_2 implements Executor {
    public final int kind;

    public c_2(int kind) {
        this.kind = kind;
    }

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
