// Stand-in for Play services' cloud-messaging direct executor, under the name its callers use: u = the
// instance.
package b7;

import java.util.concurrent.Executor;

public final class h_2 implements Executor {
    public static final h_2 u = new h_2();

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
