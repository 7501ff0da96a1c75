// Stand-in for media3's AsynchronousMediaCodecCallback as its flush completion reads it, under the name its callers
// use: a = the lock, m = shut down, l = pending flushes, n = the pending exception, a() = on flush completed.
package l2;

public class e_2 {
    public final Object a = new Object();
    public boolean m;
    public long l;
    public Throwable n;
    public int flushesCompleted;

    public void a() {
        synchronized (a) {
            flushesCompleted++;
        }
    }
}
